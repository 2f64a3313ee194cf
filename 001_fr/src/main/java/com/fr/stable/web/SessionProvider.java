/*
 * One web session with an ID, a remote address, and a last-visit time that updateTime refreshes
 * and isTimeout checks.
 */
package com.fr.stable.web;

/**
 * 网页会话
 */
public interface SessionProvider {

    public String getSessionID();

    public void setSessionID(String sessionID);

    /**
     * 访问了一次, 更新最后访问时间
     */
    public void updateTime();

    /**
     * 是否已经超时
     */
    public boolean isTimeout();

    public String getRemoteAddress();
}
