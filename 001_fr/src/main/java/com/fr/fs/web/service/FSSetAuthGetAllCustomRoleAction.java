/*
 * Returns custom roles as a JSON array of their configs under "auth_getcustomrole", after checking
 * the privilege-module privilege. With grade authority on, only custom roles from the user's
 * dep-and-crole info are included; otherwise all custom roles are. addCustomRoleToList decides the
 * order in which roles appear.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllCustomRoleAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		long userId = ServiceUtils.getCurrentUserID(req);

		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
			throw new NoPrivilegeException();
		}
		JSONArray result = new JSONArray();
		// A LinkedList is used so roles can be added at either end.
		LinkedList<CustomRole> customRoleList = new LinkedList<CustomRole>();
		if (FSConfig.getInstance().isGradeAuthority()) {
			JSONArray userDepAndCRolePrivilege = UserControl.getInstance().getAllDepAndCRoleInfo(userId);
			int len = userDepAndCRolePrivilege.length();
			for (int i = 0; i < len; i++) {
				JSONObject depAndCroleJO = userDepAndCRolePrivilege.getJSONObject(i);
				// Entries without "departmentid" are taken as custom roles, the opposite of the
				// company-role action's test, and "id" is the custom role id.
				if (!depAndCroleJO.has("departmentid")) {
					long customRoleId = depAndCroleJO.getLong("id");
					CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(customRoleId);
					addCustomRoleToList(customRoleList, customRole);
				}
			}
		} else {
			List<CustomRole> customRoles = CustomRoleControl.getInstance().getAllCustomRole();
			for (CustomRole customRole : customRoles) {
				addCustomRoleToList(customRoleList, customRole);
			}
		}

		// The output order is the list order built by addCustomRoleToList, not the order the roles
		// were read.
		for (CustomRole customRole : customRoleList) {
			result.put(customRole.createJSONConfig());
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);

		writer.print(result);

		writer.flush();
		writer.close();
	}

	/**
	 * Roles with an id above -1000 go to the front and all others go to the back, so
	 * front-inserted roles end up in reverse of the order they were met. Meeting ids 1, -1001 and
	 * 2 gives 1, then 1 and -1001, then 2, 1, -1001.
	 */
	private void addCustomRoleToList(LinkedList<CustomRole> list, CustomRole customRole) {
		if (customRole.getId() > -1000) {
			list.addFirst(customRole);
		} else {
			list.addLast(customRole);
		}
	}

	@Override
	public String getCMD() {
		return "auth_getcustomrole";
	}
}
