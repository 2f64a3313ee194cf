/*
 * Handles the "auth_addsrole" command, which creates or updates a custom role together with its
 * member users and its privilege grants. After the caller's custom-module privilege is checked, it
 * reads the role JSON, a user list, and paired add/remove sets for modules, report entries, the
 * process plate and the depandcroles targets. All of these are parsed through static helpers of
 * FSSetAuthAddCompanyRoleAction. A negative role id creates the role from the add sets; any other
 * id updates the name and each privilege kind from both sets. The response body is the role id.
 */
package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthAddCustomRoleAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "auth_addsrole";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		long userid = ServiceUtils.getCurrentUserID(req);

		// The check runs before the writer is created or any parameter is read, so a denied caller
		// gets the exception and no role data is touched.
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
			throw new NoPrivilegeException();
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "role"));

		String us = WebUtils.getHTTPRequestParameter(req, "users");
		/////////////////////获取模块/////////////////////////////////////////////
		Set mset_add = FSSetAuthAddCompanyRoleAction.string2ModuleSet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.modules, FSSetAuthAddCompanyRoleAction.add)));
		// The remove sets are only used in the update branch below. For a new role they are parsed
		// but have no effect.
		Set mset_remove = FSSetAuthAddCompanyRoleAction.string2ModuleSet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.modules, FSSetAuthAddCompanyRoleAction.remove)));
		//////////////////////获取权限/////////////////////////////////////////////
		Set rset_add = FSSetAuthAddCompanyRoleAction.string2EntrySet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.reports, FSSetAuthAddCompanyRoleAction.add)));
		Set rset_remove = FSSetAuthAddCompanyRoleAction.string2EntrySet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.reports, FSSetAuthAddCompanyRoleAction.remove)));
		//////////////////////获取流程权限/////////////////////////////////////////////
		Set pset_add = FSSetAuthAddCompanyRoleAction.string2LongSet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSConstants.PLATE.PROCESS, FSSetAuthAddCompanyRoleAction.add)));
		Set pset_remove = FSSetAuthAddCompanyRoleAction.string2LongSet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSConstants.PLATE.PROCESS, FSSetAuthAddCompanyRoleAction.remove)));

		Set dset_add = FSSetAuthAddCompanyRoleAction.string2LongSet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.depandcroles, FSSetAuthAddCompanyRoleAction.add)));
		Set dset_remove = FSSetAuthAddCompanyRoleAction.string2LongSet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.depandcroles, FSSetAuthAddCompanyRoleAction.remove)));


		// Each entry goes through Long.valueOf, so a non-numeric entry throws
		// NumberFormatException here. That happens before any role is added or updated. For
		// example, "3,x" would fail on "x" with nothing saved.
		String[] uss = FSSetAuthAddCompanyRoleAction.dealWithStringArray(us);

		long[] users = new long[uss.length];

		for (int i = 0, len = uss.length; i < len; i++) {
			users[i] = Long.valueOf(uss[i]).longValue();
		}

		CustomRole role = new CustomRole();
		role.parseJSON(jo);

		// The id comes from the "role" JSON. Below zero is treated as a role not yet stored, and
		// zero or above as an existing role.
		if (role.getId() < 0) {
			// Users, modules, report entries and depandcroles are stored in one call, and the
			// process grants follow in a separate call.
			CustomRoleControl.getInstance().addCustomRole(role, users, mset_add, rset_add, dset_add);
			// The process sets are applied only when the process plate is registered. Otherwise
			// they are ignored in both branches.
			if (PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)) {
				CustomRoleControl.getInstance().addPlateCustomRole(role, users, pset_add, FSConstants.PLATE.PROCESS);
			}
		} else {
			// In the update branch the user list is not passed to any call, so membership is only
			// set when a role is created.
			CustomRoleControl.getInstance().updateCustomRoleName(role.getId(), role.getRolename());
			CustomRoleControl.getInstance().updateEntryPrivileges(role.getId(), rset_add, rset_remove);
			CustomRoleControl.getInstance().updateModulePrivileges(role.getId(), mset_add, mset_remove);
			CustomRoleControl.getInstance().updateDepAndCRolePrivileges(role.getId(), dset_add, dset_remove);
			if (PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)) {
				CustomRoleControl.getInstance().updatePlatePrivileges(role.getId(), pset_add, pset_remove, FSConstants.PLATE.PROCESS);
			}
		}

		// Prints the id held by the role object after the calls above. For an update this is the
		// id that was sent.
		writer.print(role.getId());

		writer.flush();
		writer.close();
	}
}
