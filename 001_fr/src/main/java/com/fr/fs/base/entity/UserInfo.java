/*
 * Carries the id, username and password of a logged-in user; FSAuthentication wraps it and exposes
 * the name and password as principal and credentials, and only the id can change after
 * construction.
 */
package com.fr.fs.base.entity;

import java.io.Serializable;

/**
 * 登录平台的用户的id、用户名和密码, 放在平台的认证对象里.
 */
public class UserInfo implements Serializable {

    private long id;
    private String username;
    private String password;

    public UserInfo(long id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
