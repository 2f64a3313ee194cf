/*
 * Tells the client under "auth_checkesrole" whether the current user is root. For a non-root user
 * it also returns the ES privileges from every custom and company role that lists the user as a
 * member. Root comes from the fine-server authentication or from the fixed user id noted below. A
 * root caller gets only {"isRoot": true}. A non-root caller also gets "roleTask", the
 * getAllESPrivileges lists joined with custom roles first and company roles after. Entries granted
 * by several roles appear once per role.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DAOBean;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthCheckESRoleAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		JSONObject jo = new JSONObject();

		long userid = ServiceUtils.getCurrentUserID(req);
		FSAuthentication authentication = FSAuthenticationManager.exAuth4FineServer(req);

		// With no authentication the method returns before creating a writer, so the response body
		// is empty.
		if (authentication == null) {
			return;
		}
		// -999 is the administrator's user id
		boolean isRoot = (authentication != null && authentication.isRoot()) || ComparatorUtils.equals(Long.toString(userid), Long.toString(-999L));

		// "isRoot" is always written once the authentication check passes.
		jo.put("isRoot", isRoot);

		List taskList = new ArrayList();
		if (!isRoot) {

			java.util.List customRoles = CustomRoleControl.getInstance().getAllCustomRole();

			// For each role the full member-id set is scanned. A match needs an element equal to a
			// Long of the current user id.
			for (int i = 0; i < customRoles.size(); i++) {
				CustomRole role = (CustomRole) customRoles.get(i);
				Set usersId = CustomRoleControl.getInstance().getUsersID(role.getId());

				for (Iterator iterator = usersId.iterator(); iterator.hasNext(); ) {
					Object id = iterator.next();
					if (ComparatorUtils.equals(new Long(userid), id)) {
						taskList.addAll(CustomRoleControl.getInstance().getAllESPrivileges(role.getId()));
						// Breaking after the first match adds each role's privileges at most once,
						// even if the id set had several equal elements.
						break;
					}
				}
			}

			java.util.List companyRoles = CompanyRoleControl.getInstance().getAllCompanyRole();

			// This is the same membership scan as above, run against company roles, so their
			// privileges come after the custom-role ones.
			for (int i = 0; i < companyRoles.size(); i++) {
				CompanyRole role = (CompanyRole) companyRoles.get(i);
				Set usersId = CompanyRoleControl.getInstance().getUsersID(role.getId());

				for (Iterator iterator = usersId.iterator(); iterator.hasNext(); ) {
					Object id = iterator.next();
					if (ComparatorUtils.equals(new Long(userid), id)) {
						taskList.addAll(CompanyRoleControl.getInstance().getAllESPrivileges(role.getId()));
						break;
					}
				}
			}
			// "roleTask" is only written for non-root callers. Root callers get no such key.
			jo.put("roleTask", taskList);
		}

		PrintWriter pw = WebUtils.createPrintWriter(res);

		jo.write(pw);
		pw.flush();
		pw.close();
	}

	/**
	 * Performs the same membership walk for one role kind, chosen by isCompany. It casts each role
	 * to DAOBean to read its id and appends the matching roles' ES privileges to the caller's
	 * list.
	 */
	private void getRoleTask(List taskList, boolean isCompany, long userid) throws Exception {
		CompanyRoleControl comControl = CompanyRoleControl.getInstance();
		CustomRoleControl cusControl = CustomRoleControl.getInstance();
		java.util.List roles = isCompany ? comControl.getAllCompanyRole() : cusControl.getAllCustomRole();

		for (int i = 0; i < roles.size(); i++) {
			DAOBean role = (DAOBean) roles.get(i);
			Set usersId = isCompany ? comControl.getUsersID(role.getId()) : cusControl.getUsersID(role.getId());

			for (Iterator iterator = usersId.iterator(); iterator.hasNext(); ) {
				Object id = iterator.next();
				if (ComparatorUtils.equals(new Long(userid), id)) {
					java.util.List reports = isCompany ? comControl.getAllESPrivileges(role.getId()) : cusControl.getAllESPrivileges(role.getId());
					taskList.addAll(reports);
					break;
				}
			}
		}
	}

	@Override
	public String getCMD() {
		return "auth_checkesrole";
	}
}
