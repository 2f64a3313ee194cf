/*
 * Returns the id of the user authenticated on a request, or the sentinel noAuthenticatedUser (-99)
 * when the request has no authentication.
 */
package com.fr.fs.web.service;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;

import javax.servlet.http.HttpServletRequest;

public class ServiceUtils {

    public static long noAuthenticatedUser = -99;

    public static long getCurrentUserID(HttpServletRequest req) {
        FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);
        if (authentication != null) {
            return authentication.getUserInfo().getId();
        }
        return noAuthenticatedUser;
    }
}
