/*
 * Handles "r_sign_out". It looks up the user name for the "id" parameter and removes that ID from
 * the shared UserEnv. It replies with a JSON object holding "res", the result of unRegUserID, or
 * "exp" when removal throws.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignSignOutAction extends ActionCMD4RemoteNoFile {

	public RemoteDesignSignOutAction() {
	}

	public String getCMD() {
		return "r_sign_out";
	}

    @Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                                  com.fr.web.core.service.RemoteDesignAction.UserEnv users,Object fileLock) throws Exception {
		String userID = WebUtils.getHTTPRequestParameter(req, "id");
        // The name is read before the ID is removed so that both log lines can still show it.
        String user = users.getUserName(userID);
		JSONObject resJSON = new JSONObject();
		try {
			boolean unRegistered = users.unRegUserID(userID);
			resJSON.put("res", Boolean.valueOf(unRegistered));
            FRContext.getLogger().info("Successfully sign out ----USER:["+user+"].");
		} catch (Exception e) {
			resJSON.put("exp", e.getMessage());
            FRContext.getLogger().error("Failed to sign out ----USER:["+user+"].");
        }
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println(resJSON.toString());
		writer.flush();
		writer.close();
	}

}
