package com.fr.schedule.util;

/**
 * 定时调度按类执行时(执行方式为2)的执行条件. 用户实现此接口并提供无参构造方法,
 * 每次调度时新建一个实例, execute返回true时才执行任务, 否则跳过并按重试设置重新调度.
 */
public interface ExecuteCondition {

    /**
     * @return true表示本次满足条件, 执行任务
     */
    public boolean execute();
}
