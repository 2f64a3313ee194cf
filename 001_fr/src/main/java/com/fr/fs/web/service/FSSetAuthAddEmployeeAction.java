/*
 * Assigns existing users to one department and post under "auth_addemployee". It replies with
 * "true" or "false".
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddEmployeeAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		long uid = ServiceUtils.getCurrentUserID(req);

		if (!ModuleControl.getInstance().hasCustomModulePrivilege(uid)) {
			throw new NoPrivilegeException();
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);

		JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "employee"));

		long departid = jo.getLong("departid");

		long postid = jo.getLong("postid");

		// "userid" holds one or more ids separated by commas. For example, "3,7" assigns user 3
		// and then user 7.
		String userids = jo.getString("userid");

		boolean success = true;
		// Without a "userid" value nothing is assigned and the reply is false.
		if (userids != null) {
			String[] ids = userids.split(",");
			for (int i = 0, len = ids.length; i < len; i++) {
				// A non-numeric id throws NumberFormatException, which ends the request before the
				// reply is written.
				long id = UserControl.getInstance().addDepartmentAndPost2User(Long.valueOf(ids[i]).longValue(), departid, postid);
				// Processing stops at the first negative result. Earlier assignments are kept.
				// With "3,7,9" and a failure on 7, user 3 stays assigned, 9 is never tried, and
				// the reply is false.
				if (id < 0) {
					success = false;
					break;
				}
			}
		} else {
			success = false;
		}

		writer.print(success);

		writer.flush();
		writer.close();
	}


	@Override
	public String getCMD() {
		return "auth_addemployee";
	}
}
