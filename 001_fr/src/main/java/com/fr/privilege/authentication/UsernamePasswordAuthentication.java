/*
 * Carries a username as principal and a password as credentials; unlike FSRoleAuthentication, its
 * constructor does not call setAuthenticated.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

/**
 * 用户名和密码的认证对象
 */
public class UsernamePasswordAuthentication extends Authentication {

    private String username;
    private String password;

    public UsernamePasswordAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public Object getPrincipal() {
        return username;
    }

    public Object getCredentials() {
        return password;
    }
}
