/*
 * Lists the company roles (department and post pairs) visible to the caller under
 * "auth_getcompanyrole". Each one is followed by its department's ancestor chain in one flat JSON
 * array. The caller needs the privilege-module privilege. With grade authority on, only company
 * roles from the user's dep-and-crole info are used; otherwise all company roles are used. Roles
 * whose department or post is missing, or is the "all" department or post, are left out.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.DepartmentCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetAllCompanyRoleAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		long userId = ServiceUtils.getCurrentUserID(req);

		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
			throw new NoPrivilegeException();
		}

		List<CompanyRole> companyRoles = new ArrayList<CompanyRole>();
		// With grade authority the visible set is limited to what the user's dep-and-crole info
		// grants, not every company role.
		if (FSConfig.getInstance().isGradeAuthority()) {
			JSONArray userDepAndCRolePrivilege = UserControl.getInstance().getAllDepAndCRoleInfo(userId);
			int len = userDepAndCRolePrivilege.length();
			for (int i = 0; i < len; i++) {
				JSONObject depAndCroleJO = userDepAndCRolePrivilege.getJSONObject(i);
				// Entries carrying "departmentid" are taken as company roles, with "id" as the
				// company role id. FSSetAuthGetAllCustomRoleAction uses the opposite test to pick
				// custom roles.
				if (depAndCroleJO.has("departmentid")) {
					long companyRoleId = depAndCroleJO.getLong("id");
					CompanyRole companyRole = CompanyRoleControl.getInstance().getJRole(companyRoleId);
					companyRoles.add(companyRole);
				}
			}
		} else {
			companyRoles = CompanyRoleControl.getInstance().getAllCompanyRole();
		}

		JSONArray result = new JSONArray();

		for (CompanyRole companyRole : companyRoles) {
			Department department = DepartmentCache.getDepartment(companyRole.getDepartmentId());
			Post post = PostControl.getInstance().getPost(companyRole.getPostId());
			// A role is skipped unless both its department and its post resolve and neither is the
			// "all" id from CompanyRoleControl.
			if (department != null && post != null && post.getId() != CompanyRoleControl.getInstance().getPostAllID()
					&& department.getId() != CompanyRoleControl.getInstance().getDepartmentAllID()) {
				JSONObject jo = new JSONObject();
				jo.put("departmentName", department.getName());
				jo.put("postName", post.getPostname());
				// Ids and parent ids are written as strings by concatenating them with "".
				jo.put("departmentId", department.getId() + "");
				jo.put("departmentPId", department.getPid() + "");
				jo.put("postId", post.getId() + "");
				result.put(jo);
				// This walks up the parents while the parent id is above zero, adding entries that
				// have no post fields. For example, department 5 with parent 2, whose parent is 0,
				// adds 5 and then 2 and stops. Ancestors shared by several roles are repeated once
				// per role.
				while (department.getPid() > 0) {
					department = DepartmentCache.getDepartment(department.getPid());
					JSONObject pjo = new JSONObject();
					pjo.put("departmentName", department.getName());
					pjo.put("departmentId", department.getId() + "");
					pjo.put("departmentPId", department.getPid() + "");
					result.put(pjo);
				}
			}
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);

		writer.print(result);

		writer.flush();
		writer.close();
	}


	@Override
	public String getCMD() {
		return "auth_getcompanyrole";
	}
}
