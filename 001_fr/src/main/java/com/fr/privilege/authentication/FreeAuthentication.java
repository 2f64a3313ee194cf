/*
 * Authentication with null principal and credentials; the second constructor passes the given
 * authorities to setAuthorities, the first sets none.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;

/**
 * 不带用户名密码的认证对象: 匿名访问, 或者带着外部(session里的fr_free_authority)给定的权限.
 */
public class FreeAuthentication extends Authentication {

    public FreeAuthentication() {
    }

    public FreeAuthentication(Authority[] authorities) {
        setAuthorities(authorities);
    }

    public Object getPrincipal() {
        return null;
    }

    public Object getCredentials() {
        return null;
    }
}
