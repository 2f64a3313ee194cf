/*
 * Handles a remote designer's request for the shared lock: it requires the id parameter to map to
 * a known user, then hands the request, response, lock object and user table to RemoteDesignUtils
 * with the final flag set to true.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计获得锁
 */
public class RemoteDesignGetLockAction implements ActionCMD4RemoteDesign {

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv users, Object fileLock) throws Exception {

		String userID = WebUtils.getHTTPRequestParameter(req, "id");
		String cur_user_name = users.getUserName(userID);
		if (cur_user_name == null)
			throw new RemoteDesignException("invalid user.");
		
		RemoteDesignUtils.retrieve_or_release_lock(req, res, fileLock, users, userID, true);
	}

	public String getCMD() {
		return "design_get_lock";
	}

}
