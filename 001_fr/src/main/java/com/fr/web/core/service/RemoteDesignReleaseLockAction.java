/*
 * Releases a template lock held by a remote designer user, after checking that the id parameter
 * maps to a user name in the shared registry.
 */
package com.fr.web.core.service;

import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignReleaseLockAction implements ActionCMD4RemoteDesign {

	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {
		String userID = WebUtils.getHTTPRequestParameter(req, "id");
	    String currentUser = users.getUserName(userID);
	    // An unknown id throws here; the service wraps the failure and replies with an
	    // error-prefixed message.
	    if (currentUser == null) {
	        throw new RemoteDesignException("invalid user.");
	    }
	    RemoteDesignUtils.retrieve_or_release_lock(req, res, fileLock, users, userID, false);		

	}

	@Override
	public String getCMD() {
		return "design_release_lock";
	}

}
