/*
 * Serializable holder for one logged-in user's name and role names, which
 * PrivilegeInfoSessionMananger stores in the session and reads back. Subclasses decide how logout
 * clears the session and may add department and post data.
 */
package com.fr.privilege.session;

import com.fr.general.FArray;

import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录后放在session里的用户权限信息: 用户名, 权限(角色)名和部门职位.
 */
public abstract class AbstractPrivilegeLoader implements Serializable {

    private String username;
    private FArray authorities;

    protected AbstractPrivilegeLoader(String username, FArray authorities) {
        this.username = username;
        this.authorities = authorities;
    }

    public String getUsername() {
        return username;
    }

    public FArray getAuthorities() {
        return authorities;
    }

    /**
     * 部门职位, 没有则为null
     */
    public FArray getDepartmentAndPost() {
        // A null here makes login remove fr_userposition from the session.
        return null;
    }

    /**
     * 注销时清除session里的登录信息
     */
    public abstract void logout(HttpSession session, HttpServletResponse res);
}
