/*
 * Reports whether a platform login succeeded and, if it did, which authentication object it
 * produced.
 */
package com.fr.fs.privilege.auth;

/**
 * 平台登录认证的结果
 */
public interface AuthenticateResult {

    public boolean success();

    /**
     * 认证成功时的认证对象, 失败为null
     */
    public FSAuthentication getFSAuthentication();
}
