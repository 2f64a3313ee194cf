/*
 * Toolbar button whose subclasses supply init and click scripts through two hooks, and both hooks
 * return null here. createListeners appends whatever the hooks return as AFTERINIT and EVENT_CLICK
 * listeners after the inherited ones.
 */
package com.fr.form.ui;

import com.fr.form.event.Listener;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.ArrayUtils;
import com.fr.stable.web.Repository;

/**
 * 工具栏上的按钮: 初始化和点击时的脚本由子类给出
 */
public class ToolBarButton extends Button {

    public ToolBarButton() {
    }

    public ToolBarButton(String text, String iconName) {
        super(text, iconName);
    }

    /**
     * 按钮初始化后执行的脚本
     *
     * @param repo 资源库
     * @return 脚本, 没有时为null
     */
    protected JavaScriptImpl initAction(Repository repo) {
        return null;
    }

    /**
     * 点击按钮时执行的脚本
     *
     * @param repo 资源库
     * @return 脚本, 没有时为null
     */
    protected JavaScriptImpl clickAction(Repository repo) {
        return null;
    }

    /**
     * 自己的监听器之后加上初始化和点击的脚本
     *
     * @param repo 资源库
     * @return 监听器
     */
    public Listener[] createListeners(Repository repo) {
        Listener[] listeners = super.createListeners(repo);
        JavaScriptImpl init = initAction(repo);
        // A null hook adds nothing, so this class alone yields only the inherited listeners. When
        // both exist, the init listener comes before the click listener.
        if (init != null) {
            listeners = (Listener[]) ArrayUtils.add(listeners, new Listener(AFTERINIT, init));
        }
        JavaScriptImpl click = clickAction(repo);
        if (click != null) {
            listeners = (Listener[]) ArrayUtils.add(listeners, new Listener(EVENT_CLICK, click));
        }
        return listeners;
    }
}
