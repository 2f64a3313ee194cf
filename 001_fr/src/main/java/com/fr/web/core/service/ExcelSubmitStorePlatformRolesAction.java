/*
 * Handles "set_pl_role", which deletes, adds, renames or edits a platform role and changes which
 * reports that role may use for Excel submit. The "state" parameter selects the action: 2 deletes,
 * 1 adds, and any other value edits the role, with an optional rename. For every case except
 * delete, the JSON arrays "reports_add" and "reports_remove" are applied to the role's allocation.
 * All work runs against one filter obtained at the start and ended in finally.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitStorePlatformRolesAction extends ActionNoSessionCMD {
	
	/**
	 * Codes for the "state" parameter; 0 is named change, but any value other than 1 or 2 takes
	 * the same path.
	 */
	private static int ROLE_CHANGE = 0;
	private static int ROLE_ADD = 1;
	private static int ROLE_DELETE = 2;

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		AuthorityControlFilter pf=AuthorityRoleDAOManager.getAuthControlFilter(true);
		try {
			String roleName = WebUtils.getHTTPRequestParameter(req, "roleName");
			String newRoleName = WebUtils.getHTTPRequestParameter(req, "newRoleName");
			// A missing or non-numeric state throws here, is logged and rethrown, and doEnd still
			// runs.
			int state = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "state"));
			String reports_add = WebUtils.getHTTPRequestParameter(req, "reports_add");
			String reports_remove = WebUtils.getHTTPRequestParameter(req, "reports_remove");
			
			if(state == ROLE_DELETE) {
				AuthorityRoleDAOManager.removeAuthorityRole(pf, new Authority(roleName), false);
			} else {
				Allocation allocation = null;
				if(state == ROLE_ADD) {
				    allocation = new Allocation();
					AuthorityRoleDAOManager.addAuthorityRole(pf, new Authority(newRoleName), allocation, true, false);
				} else if(newRoleName != null) {
					allocation = AuthorityRoleDAOManager.changeAuthorityRoleName(pf, roleName, newRoleName, false);
				} else {
					AuthorityAllocation aa = AuthorityRoleDAOManager.getAuthorityAllocation(pf, roleName);
					if(aa != null) {
						allocation = aa.getAllocation();
					}
				}
				// An unknown role leaves allocation null, and the report lists are then ignored
				// without error.
				if(allocation != null) {
					JSONArray jaAdd = new JSONArray(reports_add);
	                JSONArray jaRemove = new JSONArray(reports_remove);

	                for (int i = 0; i < jaAdd.length(); i++) {
	                    allocation.addExcelSubmit(new FileFrag(jaAdd.getString(i), false));
	                }
	                
	                for (int i = 0; i < jaRemove.length(); i++) {
	                    allocation.removeExcelSubmit(new FileFrag(jaRemove.getString(i), false));
	                }

				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			throw e;
		} finally {
			// Runs on success and on failure, so the filter from the start is always handed to
			// doEnd.
			AuthorityRoleDAOManager.doEnd(pf);
		}
	}

	public String getCMD() {
		return "set_pl_role";
	}


}
