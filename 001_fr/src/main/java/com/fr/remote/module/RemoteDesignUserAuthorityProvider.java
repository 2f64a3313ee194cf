/*
 * Holds the authentication provider for remote design logins in a static field. While no provider
 * is set, or after it is set to null, getAuthentication falls back to the privilege manager's
 * current provider on every call.
 */
package com.fr.remote.module;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;

/**
 * 远程设计登录时验证用户名密码所用的认证.
 * 平台启动时换成平台用户的认证，没有设置时用权限管理中配置的认证
 */
public class RemoteDesignUserAuthorityProvider {

    private static AuthenticationProvider authentication = null;

    private RemoteDesignUserAuthorityProvider() {
    }

    /**
     * @return 远程设计用的认证
     */
    public static AuthenticationProvider getAuthentication() {
        if (authentication == null) {
            return PrivilegeManager.getInstance().getAuthenticationProvider();
        }
        return authentication;
    }

    /**
     * @param provider 远程设计用的认证
     */
    public static void setAuthentication(AuthenticationProvider provider) {
        authentication = provider;
    }
}
