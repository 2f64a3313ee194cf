/*
 * Base for authentication providers that gives each of them a system-manager check against the
 * name and password held by PrivilegeManager, and an empty role list by default. Subclasses call
 * isRootManager at the start of authenticate. On a match it has already marked the authentication
 * as authenticated and root and given it the root role.
 */
package com.fr.privilege.providers;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;

import java.io.Serializable;

/**
 * 认证提供者的基类
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider, Serializable {

    /**
     * 用户名和密码是系统管理员的, 则认证通过并且拥有全部权限.
     *
     * @return 是否是系统管理员
     */
    protected boolean isRootManager(Authentication authentication) {
        if (authentication == null || authentication.getPrincipal() == null) {
            return false;
        }
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // Principal and credentials are compared by their toString values, and a null credential
        // never matches, so the manager name alone is not enough.
        if (ComparatorUtils.equals(authentication.getPrincipal().toString(), pm.getRootManagerName())
                && authentication.getCredentials() != null
                && ComparatorUtils.equals(authentication.getCredentials().toString(), pm.getRootManagerPassword())) {
            authentication.setAuthenticated(true);
            authentication.setRoot(true);
            authentication.setAuthorities(new Authority[]{new Authority(PrivilegeManager.ROOT_ROLE)});
            return true;
        }
        return false;
    }

    /**
     * 默认没有可列出的权限
     */
    public Authority[] listAuthorities() throws Exception {
        return new Authority[0];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
