/*
 * Authentication whose principal is the "&"-joined role string; the constructor marks it
 * authenticated, and it carries no credentials.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

/**
 * 平台报表用的认证对象: userName里是用户的角色, 多个角色用&分隔, 由平台认证过了.
 */
public class FSRoleAuthentication extends Authentication {

    private String userName;

    public FSRoleAuthentication(String userName) {
        this.userName = userName;
        setAuthenticated(true);
    }

    public String getUserName() {
        return userName;
    }

    public Object getPrincipal() {
        return userName;
    }

    public Object getCredentials() {
        return null;
    }
}
