/*
 * Creates or renames a department under "auth_adddepart". It replies with the department's JSON
 * config plus a "success" flag taken from the add or rename call.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.Department;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddDepartAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		long userid = ServiceUtils.getCurrentUserID(req);

		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);

		String de = WebUtils.getHTTPRequestParameter(req, "depart");

		Department depart = new Department();

		depart.parseJSON(new JSONObject(de));

		boolean success = false;
		// A negative id means a new department. Otherwise only the name is written, and any other
		// fields parsed from the JSON are not stored by this action.
		if (depart.getId() < 0) {
			success = DepartmentControl.getInstance().addDepartment(depart);
		} else {
			success = DepartmentControl.getInstance().updateDepartmentName(depart.getId(), depart.getName());
		}

		// The config is built from the request's department object whatever the outcome. For
		// example, a failed rename still returns the department JSON, with "success" set to false.
		JSONObject jo = depart.createJSONConfig();

		jo.put("success", success);

		writer.print(jo.toString());

		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "auth_adddepart";
	}
}
