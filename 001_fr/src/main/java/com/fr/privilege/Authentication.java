/*
 * Abstract identity holder: subclasses supply the principal and credentials, while this class
 * keeps the authenticated flag, the root flag and the granted authorities. Both flags start false
 * and the authorities start as an empty array.
 */
package com.fr.privilege;

import java.io.Serializable;

/**
 * 身份认证对象: 认证主体(用户名)和凭证(密码), 认证通过后带上所拥有的权限(角色).
 * 认证由AuthenticationProvider完成; 登录后放在session里.
 */
public abstract class Authentication implements Serializable {

    private boolean authenticated = false;
    private boolean root = false;
    private Authority[] authorities = new Authority[0];

    /**
     * 认证主体, 一般是用户名
     */
    public abstract Object getPrincipal();

    /**
     * 凭证, 一般是密码
     */
    public abstract Object getCredentials();

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * 是否是拥有全部权限的系统管理员
     */
    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public Authority[] getAuthorities() {
        return authorities;
    }

    public void setAuthorities(Authority[] authorities) {
        // A null argument is replaced by an empty array, so callers of getAuthorities can iterate
        // the result without a null check.
        this.authorities = authorities == null ? new Authority[0] : authorities;
    }
}
