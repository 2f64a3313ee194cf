package com.fr.general;

import java.util.Map;

/**
 * 有开始时间的会话, 记录时用来算持续的时间
 */
public interface LogDuaration {

    /**
     * 开始的时间(毫秒)
     */
    public long getStartTime();

    /**
     * 记录用的会话信息: ip, username, userrole
     */
    public Map duarationParameters();
}
