/*
 * Holds static slots through which modules publish implementations for modules that cannot
 * reference them directly: a content writer class, process and form operators, a login UI
 * executor, and a map from module name to template file class. Each register method overwrites its
 * slot, so the last registration wins. Getters give null when nothing is registered, except the
 * login executor, which falls back to a built-in one. Only the template file map is locked, and
 * createIOFile may start a module so that it registers its class before a second lookup.
 */
package com.fr.base;

import com.fr.base.io.IOFile;
import com.fr.base.process.ProcessOperator;
import com.fr.web.core.service.FormLoginUIExecuter;
import com.fr.web.core.service.LoginUIExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * 各模块把实现注册到这里, 没有直接依赖的模块通过它取得对方的功能.
 */
public class BaseFactory {

    /**
     * A class is kept rather than an instance, so each createContentWriter call builds a fresh
     * writer.
     */
    private static Class contentWriterClass = null;
    private static ProcessOperator processOperator = null;
    private static FormOperator formOperator = null;
    private static LoginUIExecutor formLoginUIExecutor = null;
    /**
     * 模块类名到它的模板文件类
     */
    private static Map ioFileClasses = new HashMap();

    private BaseFactory() {
    }

    /**
     * 注册表单填报内容的写出器类
     *
     * @param clazz 实现ContentWriter的类
     */
    public static void registerContentWriter(Class clazz) {
        contentWriterClass = clazz;
    }

    /**
     * 新建表单填报内容的写出器
     *
     * @return 写出器, 没有注册时为null
     */
    public static ContentWriter createContentWriter() {
        if (contentWriterClass == null) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor. Any failure, including a
            // class that is not a ContentWriter, is logged and gives null.
            return (ContentWriter) contentWriterClass.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static void registerProcessOperator(ProcessOperator operator) {
        processOperator = operator;
    }

    /**
     * 流程模块的查询
     *
     * @return 查询, 流程模块没有启动时为null
     */
    public static ProcessOperator getProcessOperator() {
        return processOperator;
    }

    public static void registerFormOperator(FormOperator operator) {
        formOperator = operator;
    }

    /**
     * 表单模块的读写
     *
     * @return 读写, 表单模块没有启动时为null
     */
    public static FormOperator getFormOperator() {
        return formOperator;
    }

    /**
     * 注册模块的模板文件类
     *
     * @param moduleName  模块类名
     * @param ioFileClass 模板文件类
     */
    public static void registerIOFile(String moduleName, Class ioFileClass) {
        // The plain HashMap is locked for each put and get, so concurrent registration and lookup
        // do not corrupt it.
        synchronized (ioFileClasses) {
            ioFileClasses.put(moduleName, ioFileClass);
        }
    }

    /**
     * 新建模块的空模板文件. 模块没有启动时先启动它, 让它注册模板文件类.
     *
     * @param moduleName 模块类名
     * @return 模板文件, 模块没有注册时为null
     */
    public static IOFile createIOFile(String moduleName) {
        Class clazz;
        synchronized (ioFileClasses) {
            clazz = (Class) ioFileClasses.get(moduleName);
        }
        // The module is started only when the first lookup misses and the module is not running
        // yet. The lock is not held during startup. A module that starts but registers nothing
        // still ends in null.
        if (clazz == null && !ModuleContext.isModuleStarted(moduleName)) {
            ModuleContext.startModule(moduleName);
            synchronized (ioFileClasses) {
                clazz = (Class) ioFileClasses.get(moduleName);
            }
        }
        if (clazz == null) {
            return null;
        }
        try {
            return (IOFile) clazz.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public static void registerFormLoginUIExecutor(LoginUIExecutor executor) {
        formLoginUIExecutor = executor;
    }

    /**
     * 用表单做的登录页
     *
     * @return 注册的登录页, 没有注册时用内置的LoginUI表单
     */
    public static LoginUIExecutor getFormLoginUIExecutor() {
        // When nothing is registered, a new default executor is created on every call.
        return formLoginUIExecutor == null ? new FormLoginUIExecuter() : formLoginUIExecutor;
    }

    /**
     * 表单模块提供的表单读写
     */
    public interface FormOperator {

        /**
         * 把表单写到环境里
         *
         * @param env  环境
         * @param form 表单
         * @param path 相对于reportlets的路径
         * @throws Exception 写出错
         */
        void writeForm(Env env, IOFile form, String path) throws Exception;
    }
}
