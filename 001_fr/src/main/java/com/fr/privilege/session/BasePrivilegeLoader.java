/*
 * Session login data for users checked by the report's own privilege setup. It has no department
 * or post data, and logout is handed to PrivilegeManager.
 */
package com.fr.privilege.session;

import com.fr.general.FArray;
import com.fr.privilege.PrivilegeManager;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 报表的权限认证(fr_auth)登录的用户权限信息
 */
public class BasePrivilegeLoader extends AbstractPrivilegeLoader {

    public BasePrivilegeLoader(String username, FArray authorities) {
        super(username, authorities);
    }

    public void logout(HttpSession session, HttpServletResponse res) {
        PrivilegeManager.logout2SessionInfo(session, res);
    }
}
