package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.process.pdl.transition.TransitionImpl;

import java.util.Set;

/**
 * 流程中的一个任务(节点). 流程执行器沿出线(TransitionImpl)到达任务时调用behavior.
 */
public interface Task extends XmlJSONTransform, Cloneable {

    /**
     * @return 任务名, 在一个流程中唯一
     */
    public String getName();

    /**
     * @return 任务的出线(TransitionImpl)
     */
    public Set getOutTransitions();

    /**
     * 流程执行到此任务
     *
     * @param pe         流程执行器
     * @param transition 到达此任务的线, 流程开始时为null
     */
    public void behavior(ProcessExecutor pe, TransitionImpl transition);

    /**
     * 当前用户是否是此任务的参与人
     *
     * @param pe 流程执行器
     * @return 是参与人则返回true
     */
    public boolean checkUser(ProcessExecutor pe);

    /**
     * 主要属性(任务名)是否相同
     */
    public boolean equalsMainProper(Object ob);

    /**
     * 复制一个用于执行的任务, 执行过的线不复制
     */
    public Object clone4Exe() throws CloneNotSupportedException;

    /**
     * @return 父任务(子流程任务), 没有时为null
     */
    public Task getParent();

    public void setParent(Task task);
}
