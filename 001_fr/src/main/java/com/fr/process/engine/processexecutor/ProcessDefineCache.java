package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * 流程定义缓存.
 */
public class ProcessDefineCache {
    private static ProcessDefineCache pdc = null;
    /**
     * The map is static and shared, so a new ProcessDefineCache instance still sees definitions
     * loaded by an earlier one.
     */
    private static HashMap map = new HashMap();

    static {
        // Failures are logged and not rethrown, so loading this class does not fail when
        // definitions cannot be read.
        try {
            getInstance().initProcessCache();
            GeneralContext.addEnvChangedListener(new EnvChangedListener() {
                public void envChanged() {
                    try {
                        // An environment change empties the cache, and the next getInstance
                        // reloads it.
                        getInstance().clearProcessDefineCache();
                    } catch (Exception e) {
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    }
                }
            });
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }


    public static synchronized ProcessDefineCache getInstance() {
        // The check uses map emptiness, not pdc. If there are no definitions, every call creates a
        // new instance and reads them again.
        if (map.size() == 0) {
            pdc = new ProcessDefineCache();
            try {
                pdc.initProcessCache();
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return pdc;
    }


    private void clearProcessDefineCache() throws Exception {
        // Both must be cleared, because getInstance only rebuilds when the map is empty.
        synchronized (ProcessDefineCache.class) {
            pdc = null;
            synchronized (map) {
                map.clear();
            }
        }
    }

    /**
     * 初始化ProcessDefine对象
     *
     * @throws Exception
     */

    private synchronized void initProcessCache() throws Exception {
        // The list of records comes from the database, and each full definition is read by name.
        // The database id is copied onto the definition that was read. Names that read as null, or
        // fail to read, are skipped. Entries are keyed by name, so with duplicate names the last one wins.
        if (map.size() == 0) {//如果没初始化
            List pl = ProcessOB.getDaoAccess().findAll();
            Iterator it = pl.iterator();
            HashMap loaded = new HashMap();
            while (it.hasNext()) {
                ProcessOB po = (ProcessOB) it.next();
                try {
                    ProcessOB ob = ProcessIOUtils.readProcess(po.getName());
                    if (ob != null) {
                        ob.setId(po.getId());
                        loaded.put(ob.getName(), ob);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
            synchronized (map) {
                map.putAll(loaded);
            }
        }


    }

    /**
     * 根据流程名称获取ProcessDefine对象。
     *
     * @param name 流程名称
     * @return 流程定义
     * @throws Exception
     */

    public ProcessOB getProcess(String name) throws Exception {
        // Returns null for an unknown name.
        synchronized (map) {
            if (!map.containsKey(name)) {
                return null;
            }
            return (ProcessOB) map.get(name);
        }
    }

    /**
     * 根据ID取得ProcessOB对象
     *
     * @param id ProcessOB对象id
     * @return ProcessOB对象
     * @throws Exception
     */
    public ProcessOB getProcessByID(long id) throws Exception {
        synchronized (this) {
            // A negative id returns null. Other ids are found by a linear scan over all cached
            // definitions.
            if (id < 0) {
                System.out.println("===============id<0:" + id);
                return null;
            }
            ProcessOB[] ps = getAllProcess();
            int len = ps.length;
            for (int i = 0; i < len; i++) {
                if (ps[i].getId() == id) {
                    return ps[i];
                }
            }
            System.out.println("===================" + ps.length);
            return null;
        }
    }

    /**
     * 获取所有流程定义
     *
     * @return 所有流程定义
     * @throws Exception
     */

    public ProcessOB[] getAllProcess() throws Exception {

        // Returns an empty array, never null, when nothing is cached.
        synchronized (map) {
            return map.size() == 0 ?
                new ProcessOB[0] :
                (ProcessOB[]) map.values().toArray(new ProcessOB[map.size()]);
        }
    }


    /**
     * 添加一个流程定义
     *
     * @param ob 流程定义
     * @throws Exception
     */


    public void addProcessOB(ProcessOB ob) throws Exception {
        // The definition is written first. It is then added to a system: the share
        // process's system if a share name is set, otherwise a system named after the process. A
        // system with id > -1 already exists and is updated; otherwise it is saved. The definition
        // is cached only after the system has been stored.
        ProcessIOUtils.writeProcess(ob);
        String shareProcessName = ob.getShareProcessName();
        String systemName = "";
        SystemOfProcesses system = null;
        if (StringUtils.isNotEmpty(shareProcessName)) {
            systemName = SystemCache.getOrCreateSystemName(shareProcessName);
            system = SystemCache.getSystem(systemName);
        } else {
            systemName = SystemCache.getOrCreateSystemName(ob.getName());
            system = SystemCache.getSystem(systemName);
        }
        if (system == null) {
            system = new SystemOfProcesses(systemName);
        }
        system.addProcess(ob.getName());

        if (system.getId() > -1) {
            system.update();
        } else {
            system.save();
        }
        synchronized (map) {
            map.put(ob.getName(), ob);
        }
        SystemCache.addSystemOfProcesses(system);
    }


    /**
     * 删除一个流程定义
     *
     * @param name 流程名称
     * @throws Exception
     */


    public void removeProcess(String name) throws Exception {
        // Removing an unknown name does nothing.
        if (getProcess(name) == null) {
            return;
        }
        synchronized (map) {
            map.remove(name);
        }
        ProcessIOUtils.removeProcessFile(name);
    }

}
