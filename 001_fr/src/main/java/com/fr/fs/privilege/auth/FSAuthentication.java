/*
 * Wraps a UserInfo so the generic Authentication API reads the username as the principal and the
 * password as the credentials.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;
import com.fr.privilege.Authentication;

/**
 * 平台(FS)登录后放在session(fr_fs_auth_key)里的认证对象, 带着登录用户的信息.
 */
public abstract class FSAuthentication extends Authentication {

    private UserInfo userInfo;

    protected FSAuthentication(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * A null UserInfo yields null for both the principal and the credentials.
     */
    public Object getPrincipal() {
        return userInfo == null ? null : userInfo.getUsername();
    }

    public Object getCredentials() {
        return userInfo == null ? null : userInfo.getPassword();
    }
}
