/*
 * A group task whose behavior does nothing and whose task rectangle and report name are always
 * null.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.TaskRect;
import com.fr.process.pdl.transition.TransitionImpl;

import java.util.Set;

/**
 * 组任务
 *
 */
public class GroupTask extends AbstractTask {
    private Set taskSet;

    /**
     * 组任务的行为方法
     * @param pe 流程执行器
     * @param transition 作用的分支
     */
    public void behavior(ProcessExecutor pe, TransitionImpl transition) {
    }

    public TaskRect getTaskRectangle() {
        return null;
    }

    public String getReportName() throws Exception {
        return null;
    }
}
