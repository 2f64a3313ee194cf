package com.fr.module;

/**
 * 模块的顶层: 由ModuleContext按类名创建并启动, 服务器停止时停止.
 */
public abstract class TopModule {

    /**
     * 启动模块. 该方法在加载模块后被调用.
     */
    public void start() {
    }

    /**
     * 模块是否有资源要在停止时释放
     *
     * @return 需要释放则返回true
     */
    public boolean isNeedReleaseResource() {
        return false;
    }

    /**
     * 释放模块自己的资源
     */
    public void stop() {
    }

    /**
     * 模块的国际化名称, 子类给出自己的名称, 否则用类名
     *
     * @return 名称
     */
    public String getInterNationalName() {
        return getClass().getName();
    }
}
