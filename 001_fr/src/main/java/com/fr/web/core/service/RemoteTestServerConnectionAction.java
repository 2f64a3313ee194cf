/*
 * Handles "test_server_connection". It checks whether the given user and password would get remote
 * design access, using the same testUserAndPassword and access steps as sign-in but registering
 * nothing. It replies in plain text with "true" or an error message. On a packed deployment it
 * sends a refusal instead and does not check the credentials.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteTestServerConnectionAction extends ActionCMD4RemoteNoFile {

	public RemoteTestServerConnectionAction() {
	}

	public String getCMD() {
		return "test_server_connection";
	}

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                                  UserEnv userEnv, Object fileLock) throws Exception {
        // On a packed deployment the method writes the refusal, logs a localized error and returns
        // before reading any parameters.
        if (FRContext.getCurrentEnv().isPackDeploy()) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.println("war not support remote design.");
            writer.flush();
            writer.close();
            FRContext.getLogger().error(Inter.getLocText("NS-war-remote"));
            return;
        }
		String user = WebUtils.getHTTPRequestParameter(req, "user");
		String password = WebUtils.getHTTPRequestParameter(req, "password");
		Authentication authentication = RemoteDesignUtils.testUserAndPassword(
				user, password);
		PrivilegeVote vote = RemoteDesignUtils.access(authentication);
		// Only SUCCESS counts, which means a root user or any authenticated user under a privilege
		// filter with ID 1.
		boolean isSuccess = vote == PrivilegeVoteImpls.SUCCESS;
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println(isSuccess ? "true" : "invalid username or password.");
		writer.flush();
		writer.close();
	}

	/**
	 * The three-argument form delegates with a null fileLock, which the four-argument method never
	 * reads.
	 */
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserEnv users) throws Exception {
		this.actionCMD4User(req, res, users, null);
	}
}
