package com.fr.stable.core;

import java.util.EventListener;

/**
 * 对象的属性改变时被通知的监听器
 */
public interface PropertyChangeListener extends EventListener {

    /**
     * 属性改变了
     */
    public void propertyChange();
}
