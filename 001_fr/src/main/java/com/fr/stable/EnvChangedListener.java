package com.fr.stable;

import java.util.EventListener;

/**
 * 当前环境改变时被通知的监听器
 */
public interface EnvChangedListener extends EventListener {

    /**
     * 环境已经改变
     */
    public void envChanged();
}
