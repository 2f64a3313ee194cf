/*
 * Keeps an in-memory map of process executor instances keyed by id, and writes each add and remove
 * through to the database via the executor's ProcessAccess. One shared instance is built lazily
 * and filled once by readAll. An environment-change listener drops that instance, so the next
 * getInstance call rebuilds it from storage. Every public lookup and mutation synchronizes on the
 * instance, so each map change and its database call happen under the same lock.
 */
package com.fr.process.dao;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * 流程执行实例缓冲器.
 */
public class ProcessExecutorCache {
    /**
     * The shared instance is null until the first getInstance call, and null again after
     * clearCache.
     */
    private static ProcessExecutorCache pec = null;

    public static synchronized ProcessExecutorCache getInstance() {
        if (pec == null) {
            pec = new ProcessExecutorCache();
            // The instance is loaded inside the class lock, so a caller of getInstance receives an
            // instance whose load has already run.
            pec.readAll();
        }
        return pec;
    }

    public static synchronized void clearCache() {
        // Only the static reference is dropped; anyone still holding the old instance can keep
        // using it and its map.
        pec = null;
    }

    private HashMap map = new HashMap();
    /**
     * The cast requires getDaoAccess to return a ProcessAccess, which it does by default because
     * it creates one.
     */
    private ProcessAccess processAccess = (ProcessAccess)ProcessExecutor.getDaoAccess();

    static {
        // This second readAll returns at once unless the first load found no records.
        getInstance().readAll();
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                try {
                    clearCache();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage());
                }
            }
        });
    }

    /**
     * 添加流程执行实例
     *
     * @param pe 流程执行实例
     * @return id
     */

    public synchronized long addProcessExecutor(ProcessExecutor pe) {

        // An id above -1 marks an executor that is already stored, so its map entry is replaced
        // and its row is updated; this is why save and update both end up here.
        if (pe.getId() > -1) {
            map.put(new Long(pe.getId()), pe);
            processAccess.update(pe);
            return pe.getId();
        }

        // This is reached only with a negative id. The id is returned unchanged when the map
        // already holds an equal executor under it.
        if (ComparatorUtils.equals(pe, map.get(new Long(pe.getId())))) {
            return pe.getId();
        }
        // A new executor takes the id returned by save before it is cached, so the map key matches
        // the stored row. For example, id -1 becomes the saved id, say 42, and the executor is
        // mapped under 42.
        pe.setId(processAccess.save(pe));
        map.put(new Long(pe.getId()), pe);
        return pe.getId();
    }

    /**
     * 从数据库中去除流程执行实例
     *
     * @param pe 流程执行实例
     */

    public synchronized void removeProcessExecutor(ProcessExecutor pe) {
        // Negative ids were never stored, so there is nothing to remove.
        if (pe.getId() < 0) {
            return;
        }
        // The map entry is dropped only if the database removal reports success, which keeps the
        // cache and the table in step.
        if (processAccess.removeByID(pe.getId())) {
            map.remove(new Long(pe.getId()));
        }
    }

    /**
     * 读取ProcessExecutor
     * 初始化
     */

    private void readAll() {
        synchronized (this) {
            // A map that already holds entries is kept; readAll does not merge with or reload over
            // existing entries.
            if (!map.isEmpty()) {
                return;
            }
            List pl = processAccess.findAll();
            int len = pl.size();
            for (int i = 0; i < len; i++) {
                // If storage returns duplicate ids, the later record replaces the earlier one in
                // the map.
                map.put(new Long(((ProcessExecutor) pl.get(i)).getId()), pl.get(i));
            }
        }
    }


    /**
     * 内存里的数据作废
     */

    private void refresh() {
        map.clear();
    }

    /**
     * 结束所有流程实例
     */

    private void endAll() {
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            ((ProcessExecutor) it.next()).end();
        }
    }

    /**
     * 判断是否有实例
     *
     * @param name 流程名称
     * @return 是否有实例
     */

    public synchronized boolean hasProcessExecutorInstance(String name) {
        // Scans every cached executor and stops at the first one whose process name matches.
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            ProcessExecutor pe = (ProcessExecutor)it.next();
            if (ComparatorUtils.equals(pe.getProcessname(), name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据id获取ProcessExecutor对象
     *
     * @param id 流程执行实例id
     * @return 流程执行实例
     */
    public ProcessExecutor getProcessExecutorByID(long id) {
        synchronized (this) {
            // Negative ids are never used as map keys, so they return null at once.
            if (id < 0) {
                return null;
            }
            return map.get(new Long(id)) == null ? null : (ProcessExecutor) map.get(new Long(id));
        }
    }

    /**
     * Returns a new list of every cached executor with the given process name, in the map's
     * iteration order. The list is empty when none match.
     */
    public synchronized List getProcessExecutorByName(String name) {
        Iterator it = map.values().iterator();
        List list = new ArrayList();
        while (it.hasNext()) {
            ProcessExecutor pe = (ProcessExecutor)it.next();
            if (ComparatorUtils.equals(pe.getProcessname(), name)) {
                list.add(pe);
            }
        }
        return list;
    }
}
