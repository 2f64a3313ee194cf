/*
 * Starts modules by class name through reflection, records each started name and instance in two
 * static lists, and stops them again in reverse start order. All methods synchronize on the class,
 * so the lists are only touched under one lock. stopModules empties both lists, after which
 * startModule can start the same names again.
 */
package com.fr.base;

import com.fr.module.TopModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 按类名启动模块, 并记下已启动的模块; 每个模块只启动一次.
 */
public class ModuleContext {

    private static List<String> startedNames = new ArrayList<String>();
    private static List<TopModule> startedModules = new ArrayList<TopModule>();

    private ModuleContext() {
    }

    /**
     * 启动类名为className的模块. 已启动的不再启动; 类还不在程序里或启动出错时记下日志并跳过.
     *
     * @param className 模块类名
     */
    public static synchronized void startModule(String className) {
        if (isModuleStarted(className)) {
            return;
        }
        try {
            TopModule module = (TopModule) Class.forName(className).newInstance();
            // The name is recorded before start() runs, so a module whose start() throws stays
            // marked as started and later calls skip it; the instance is also kept for
            // stopModules.
            registerStartedModule(className);
            startedModules.add(module);
            module.start();
        } catch (Throwable e) {
            FRContext.getLogger().error("Module " + className + " is not started: " + e, e);
        }
    }

    /**
     * 记下已启动的模块名
     *
     * @param moduleName 模块名
     */
    public static synchronized void registerStartedModule(String moduleName) {
        if (!startedNames.contains(moduleName)) {
            startedNames.add(moduleName);
        }
    }

    /**
     * 模块是否已启动
     *
     * @param moduleName 模块名
     * @return 已启动则返回true
     */
    public static synchronized boolean isModuleStarted(String moduleName) {
        return startedNames.contains(moduleName);
    }

    /**
     * 按启动的逆序停止需要释放资源的模块.
     */
    public static synchronized void stopModules() {
        for (int i = startedModules.size() - 1; i >= 0; i--) {
            TopModule module = startedModules.get(i);
            if (module.isNeedReleaseResource()) {
                module.stop();
            }
        }
        startedModules.clear();
        startedNames.clear();
    }
}
