/*
 * Saves ES report-entry privileges for an existing custom role under the "auth_addses" command and
 * echoes the role id back. Unlike the other role actions, a root authentication passes the check
 * even without the custom-module privilege. Only the "reports" add/remove sets are applied.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 自定义角色的ES权限保存接口
 */
public class FSSetAuthAddCustomRoleESAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		long userid = ServiceUtils.getCurrentUserID(req);
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		// A missing authentication counts as not root, so such a caller must hold the
		// custom-module privilege instead.
		boolean isRoot = authentication != null && authentication.isRoot();
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid) && !isRoot) {
			throw new NoPrivilegeException();
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "role"));

		String us = WebUtils.getHTTPRequestParameter(req, "users");

		Set rset_add = FSSetAuthAddCompanyRoleAction.string2EntrySet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter("reports", "add")));
		Set rset_remove = FSSetAuthAddCompanyRoleAction.string2EntrySet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter("reports", "remove")));

		// Each user entry is parsed with Long.valueOf, so a non-numeric entry throws before the
		// privileges are updated.
		String[] uss = FSSetAuthAddCompanyRoleAction.dealWithStringArray(us);

		long[] users = new long[uss.length];

		for (int i = 0, len = uss.length; i < len; i++) {
			users[i] = Long.valueOf(uss[i]).longValue();
		}

		CustomRole role = new CustomRole();
		role.parseJSON(jo);

		// There is no create branch here. The id from the JSON is passed to updateESPrivileges as
		// it is, negative or not.
		CustomRoleControl.getInstance().updateESPrivileges(role.getId(), rset_add, rset_remove);

		writer.print(role.getId());

		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "auth_addses";
	}
}
