/*
 * Logs the current session out through PrivilegeManager, then sends the user to the login page
 * through the signOut hook.
 */
package com.fr.web.core.service;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登出
 */
public class LogoutAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// getSession(true) creates a session when none exists, so logout2SessionInfo never
		// receives null.
		HttpSession session = req.getSession(true);
		PrivilegeManager.logout2SessionInfo(session, res);
		signOut(req, res);
	}

	/**
	 * Overridable step that runs after the session is cleared; by default it redirects to the
	 * login UI configured in PrivilegeManager.
	 */
	protected void signOut(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrivilegeManager.getInstance().getUi().redirect2LoginUI(req, res);
	}

    public String getCMD() {
        return "ah_logout";
    }
}
