/*
 * Data access for process executor records. findAll and findByKey call execute on each executor in
 * the result before returning it. findByKeyNoExecute returns the records without running them.
 */
package com.fr.process.dao;

import com.fr.base.FRContext;
import com.fr.fs.dao.DaoAccess;
import com.fr.process.engine.processexecutor.ProcessExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 对ProcessExecutor对象访问方法.
 */
public class ProcessAccess extends DaoAccess {
    /**
     * Binds this access object to the given mapped class. The no-argument constructor binds it to
     * ProcessExecutor.
     */
    public ProcessAccess(Class cl) {
        super(cl);
    }

    public ProcessAccess() {
        super(ProcessExecutor.class);
    }


    /**
     * 返回流程执行实例列表
     *
     * @return 流程执行实例列表
     */

    public List findAll() {
        List list = new ArrayList();
        executeProcess(list);
        return list;

    }

    /**
     * 根据条件查找流程执行实例，不执行。
     *
     * @return 流程执行实例
     */
    public List findByKeyNoExecute(String field, Object value) {
        // Returns the same records as findByKey but does not execute them.
        return super.findByKey(field, value);
    }

    /**
     * 根据条件创建流程执行实例。
     *
     * @return 流程执行实例
     */

    public List findByKey(String field, Object value) {
        List list = super.findByKey(field, value);
        executeProcess(list);
        return list;
    }


    /**
     * 执行ProcessExecutor实例
     *
     * @param list ProcessExecutor列表
     */

    private void executeProcess(List list) {
        int len = list.size();
        for (int i = 0; i < len; i++) {
            // The cast expects every element to be a ProcessExecutor; any other element throws
            // ClassCastException outside the try.
            ProcessExecutor pe = (ProcessExecutor) list.get(i);
            try {
                pe.execute();
            } catch (Exception e) {
                // Only the name and id are logged and the exception is dropped, so one failing
                // executor does not stop the rest of the loop.
                FRContext.getLogger().log(Level.WARNING, pe.getProcessname() + " initialized failed. ID : " + pe.getId());
            }
        }
    }


}
