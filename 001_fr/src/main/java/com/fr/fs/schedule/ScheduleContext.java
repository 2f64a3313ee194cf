/*
 * A static holder for the running Quartz scheduler, and a factory for DAO sessions on the schedule
 * tables.
 */
package com.fr.fs.schedule;

import com.fr.data.dao.DAOSession;
import com.fr.schedule.dao.SearchDAOManager;
import com.fr.third.org.quartz.Scheduler;

/**
 * 定时调度的公共上下文: 运行中的Quartz调度器, 以及定时调度各表的DAO会话.
 * 调度器由ScheduleService启动时放入, 关闭时清空.
 */
public class ScheduleContext {

    /**
     * Declared volatile so that a scheduler set or cleared on one thread is seen at once by other
     * threads.
     */
    private static volatile Scheduler scheduler = null;

    private ScheduleContext() {
    }

    /**
     * @return 当前的调度器, 还没有启动或已经关闭时为null
     */
    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static void setScheduler(Scheduler scheduler) {
        ScheduleContext.scheduler = scheduler;
    }

    /**
     * 定时调度的表(ScheduleDAOProperties中注册的映射)上的一个新会话,
     * 与调度搜索共用同一个DAOManager, 第一次使用时建表.
     */
    public static DAOSession createDAOSession() {
        // Delegates to SearchDAOManager rather than to FSDAOManager.
        return SearchDAOManager.createSession();
    }
}
