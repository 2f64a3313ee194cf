/*
 * Creates a user or updates an existing user's authentication info under "auth_adduser". It
 * replies with {"success": result}.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddUserAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "auth_adduser";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		long userid = ServiceUtils.getCurrentUserID(req);

		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}

		String us = WebUtils.getHTTPRequestParameter(req, "user");

		User user = new User();

		JSONObject jo = new JSONObject(us);

		user.parseJSON(jo);

		JSONObject result = new JSONObject();
		// An id of zero or more means an existing user, so id 0 takes the update path. An id of -1
		// or below adds a new user.
		if (user.getId() > -1) {
			// The password is read straight from the JSON after parseJSON, so this value is the
			// one passed to updateUserAuthInfo. A missing "password" key gives null.
			user.setPassword(jo.optString("password", null));
			result.put("success", UserControl.getInstance().updateUserAuthInfo(user));
		} else {
			result.put("success", UserControl.getInstance().addUser(user));
		}
		// Here the writer is created only after the add or update call has returned.
		PrintWriter writer = WebUtils.createPrintWriter(res);

		writer.print(result.toString());
		writer.flush();
		writer.close();
	}
}
