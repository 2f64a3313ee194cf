/*
 * Handles the "r_sign_in" command for remote design. It reads the "user" and "password" parameters
 * and checks them with RemoteDesignUtils. On success it stores a new random ID for the user in the
 * shared UserEnv, together with the authentication. The reply is one JSON line carrying either
 * "id" and "isRoot" or an "exp" message.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.core.UUID;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignSignInAction extends ActionCMD4RemoteNoFile {

	public RemoteDesignSignInAction() {
	}

	public String getCMD() {
		return "r_sign_in";
	}

	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                                  com.fr.web.core.service.RemoteDesignAction.UserEnv users,Object fileLock) throws Exception {
		// Exceptions from the registration check are only logged here, so the caller gets no error
		// reply for them; sign_in catches its own failures and reports them in "exp".
		try {
			isUserRegistrated(req, res, users);
			sign_in(req, res, users);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage() );
		}
	}

	private static boolean isUserRegistrated(HttpServletRequest req, HttpServletResponse res,
                                                  com.fr.web.core.service.RemoteDesignAction.UserEnv users) throws Exception {
		String user = WebUtils.getHTTPRequestParameter(req, "user");
		return users.isUserRegistrated(user, res);
	}

	private void sign_in(HttpServletRequest req, HttpServletResponse res,
                          com.fr.web.core.service.RemoteDesignAction.UserEnv users) throws Exception {
		String user = WebUtils.getHTTPRequestParameter(req, "user");
		String password = WebUtils.getHTTPRequestParameter(req, "password");
		JSONObject resJSON = new JSONObject();
		try {
			// A null ID means RemoteDesignUtils.access did not return SUCCESS for these
			// credentials; an exception while creating the ID is reported in "exp" instead.
			String userID = createUserID(req, res, user, password, users);
			if (userID == null) {
				resJSON.put("exp", "invalid user or password.");
				FRContext.getLogger().error("Failed to sign in----USER:["+user+"].");
			} else {
				resJSON.put("id", userID);
                // Stores the new ID as the logger's thread-local value for the current thread.
                FRLogger.getLogger().setThreadLocal(userID);
                // getAuthentication reads back the object that createUserID has just stored under
                // this ID with setAuthentication.
                resJSON.put("isRoot", users.getAuthentication(userID).isRoot());
				FRContext.getLogger().info("Successfully sign in ----USER:["+user+"].");
			}
		} catch (Exception e) {
			resJSON.put("exp", e.getMessage());
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println(resJSON.toString());
		writer.flush();
		writer.close();
	}

	private String createUserID(HttpServletRequest req, HttpServletResponse res,
                                     String user, String password,
                                     com.fr.web.core.service.RemoteDesignAction.UserEnv users) throws Exception {
		Authentication authentication = RemoteDesignUtils.testUserAndPassword(user,
				password);
		PrivilegeVote vote = RemoteDesignUtils.access(authentication);
		// Registration happens only on SUCCESS. The name is mapped to the new ID first, and then
		// the authentication is attached to that ID, which sign_in needs in order to read isRoot.
		if (vote == PrivilegeVoteImpls.SUCCESS) {
			String userID = createRandomUserIDString();
			users.regUserName(user, userID);
			users.setAuthentication(userID, authentication);
			return userID;
		} else {
			return null;
		}
	}

	private String createRandomUserIDString() {
		// A random UUID gives each sign-in its own ID, even when the same user signs in twice.
		return UUID.randomUUID().toString();
	}
}
