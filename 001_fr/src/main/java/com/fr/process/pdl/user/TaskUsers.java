package com.fr.process.pdl.user;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.XmlJSONTransform;

/**
 * 任务的参与人: 按用户id、角色、流程参数或公式带出.
 * XML中写为TaskUsers标签, class属性是实现类.
 */
public interface TaskUsers extends XmlJSONTransform {

    /**
     * 带出参与人
     *
     * @param pe 流程执行器
     * @return 参与人的用户id, 没有时为空数组或null
     * @throws Exception 查找用户出错
     */
    public long[] executeUserID(ProcessExecutor pe) throws Exception;
}
