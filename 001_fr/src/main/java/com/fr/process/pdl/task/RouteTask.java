/*
 * A routing task. behavior and the set-up methods have empty bodies, checkAllInTransitions returns
 * false, and every transition-set getter and getTaskRectangle return null.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.TaskRect;

import java.util.Set;

/**
 * 路由任务
 *
 */
public class RouteTask extends AutoTask {

    /**
     * 流程执行器的行为
     * @param pe 流程执行器
     */
    public void behavior(ProcessExecutor pe) {
    }

    /**
     * 检查所有入口分支
     * @param pe 流程执行器
     * @return 检查所有入口分支
     */
    public boolean checkAllInTransitions(ProcessExecutor pe) {
        return false;
    }

    public void generateOutTransitions(ProcessExecutor pe) {
    }

    public void setInTransitions() {
    }

    public void setOutTransitions() {
    }

    public Set getBackTransitions() {
        return null;
    }

    public Set getBackInTransitions() {
        return null;
    }

    public Set getInTransitions() {
        return null;
    }

    public Set getOutTransitions() {
        return null;
    }

    public TaskRect getTaskRectangle() {
        return null;
    }
}
