/*
 * Static helpers that keep the current user's privilege loader in the session under one key and
 * mirror its name, authorities and department-and-post as separate session attributes. login must
 * run before the getters return anything. Each getter reads the stored loader, not the mirrored
 * attributes, and returns null when there is no session or no loader.
 */
package com.fr.privilege.session;

import com.fr.general.FArray;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 管理session里的用户权限信息(fr_current_privilege_loader), 报表计算时作为内置参数
 * fr_username, fr_authority, fr_userposition使用.
 */
public class PrivilegeInfoSessionMananger {

    private static final String LOADER_KEY = "fr_current_privilege_loader";

    private PrivilegeInfoSessionMananger() {
    }

    /**
     * 登录: 记下这次登录的用户信息, 替换掉之前的.
     */
    public static void login(AbstractPrivilegeLoader loader, HttpSession session, HttpServletResponse res) {
        if (session == null || loader == null) {
            return;
        }
        // Overwriting the key replaces any previous login. A null loader or session leaves the
        // session untouched.
        session.setAttribute(LOADER_KEY, loader);
        setOrRemove(session, "fr_username", loader.getUsername());
        setOrRemove(session, "fr_authority", loader.getAuthorities());
        setOrRemove(session, "fr_userposition", loader.getDepartmentAndPost());
    }

    public static String getCurrentUserName(HttpSession session) {
        AbstractPrivilegeLoader loader = getLoader(session);
        return loader == null ? null : loader.getUsername();
    }

    public static Object getCurrentAuthorities(HttpSession session) {
        AbstractPrivilegeLoader loader = getLoader(session);
        return loader == null ? null : loader.getAuthorities();
    }

    public static FArray getCurrentDepartmentAndPost(HttpSession session) {
        AbstractPrivilegeLoader loader = getLoader(session);
        return loader == null ? null : loader.getDepartmentAndPost();
    }

    private static AbstractPrivilegeLoader getLoader(HttpSession session) {
        if (session == null) {
            return null;
        }
        Object obj = session.getAttribute(LOADER_KEY);
        // A missing attribute and an object of another type both read as no logged-in user.
        return obj instanceof AbstractPrivilegeLoader ? (AbstractPrivilegeLoader) obj : null;
    }

    private static void setOrRemove(HttpSession session, String key, Object value) {
        // Removing rather than storing null clears a value left by a previous login, e.g. when a
        // user without positions replaces one who had them.
        if (value == null) {
            session.removeAttribute(key);
        } else {
            session.setAttribute(key, value);
        }
    }
}
