/*
 * Reads and updates the FSAuthentication stored under the fr_fs_auth_key session attribute, using
 * getSession(false) so neither method ever creates a session.
 */
package com.fr.fs.privilege.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * FineServer 扩展的 FSAuthentication
 */
public class FSAuthenticationManager {

    /* 获取扩展认证 */
    public static FSAuthentication exAuth4FineServer(HttpServletRequest request){

        FSAuthentication authentication = null;

        // Returns null when there is no session or the attribute holds anything other than an
        // FSAuthentication.
        HttpSession session = request.getSession(false);
        if (session != null) {
            Object obj = session.getAttribute("fr_fs_auth_key");
            if (obj instanceof FSAuthentication) {
                authentication = (FSAuthentication) obj;
            }
        }

        return authentication;
    }

    /* 刷新扩展认证 */
    public static void refreshAuth4FineServer(HttpServletRequest request, long user_id){

        FSAuthentication authentication = null;

        HttpSession session = request.getSession(false);
        if (session != null) {
            Object obj = session.getAttribute("fr_fs_auth_key");
            if (obj instanceof FSAuthentication) {
                authentication = (FSAuthentication) obj;
                // The stored object is changed in place, so later exAuth4FineServer calls, and the
                // privilege checks that use them, see the new user id; with no session or
                // authentication, nothing happens.
                authentication.getUserInfo().setId(user_id);
            }
        }

    }

}
