/*
 * Reads the login stored in the HTTP session for an ordinary request, checking two session keys in
 * a fixed order on every call.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 从请求取得当前的认证对象
 */
public class AuthenticationFactory {

    private AuthenticationFactory() {
    }

    /**
     * 一般访问的认证对象: 先取报表登录(fr_authentication_key)的, 没有再取平台登录(fr_fs_auth_key)的, 都没有为null.
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
        // false keeps a request without a session from creating one; such a request counts as not
        // logged in.
        HttpSession session = req.getSession(false);
        if (session == null) {
            return null;
        }
        Object obj = session.getAttribute("fr_authentication_key");
        if (obj instanceof Authentication) {
            return (Authentication) obj;
        }
        // Reached only when the first key is absent or not an Authentication, so a report login
        // wins over a platform login in the same session.
        obj = session.getAttribute("fr_fs_auth_key");
        if (obj instanceof Authentication) {
            return (Authentication) obj;
        }
        return null;
    }
}
