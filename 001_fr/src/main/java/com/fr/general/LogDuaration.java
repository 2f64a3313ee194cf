package com.fr.general;

/**
 * 有开始时间的会话, 记录时用来算持续的时间
 */
public interface LogDuaration {

    /**
     * 开始的时间(毫秒)
     */
    public long getStartTime();
}
