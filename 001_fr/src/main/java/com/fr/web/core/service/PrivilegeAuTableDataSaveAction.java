/*
 * Handles the "au_tabledata_save" command, which needs no session. It switches the privilege
 * system to table-data authentication built from request parameters, persists the PrivilegeManager
 * and replies with the localized "Saved_successfully" text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//保存权限系统验证信息
public class PrivilegeAuTableDataSaveAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		resetPrivilegeManager(req, res);
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(Inter.getLocText("Saved_successfully"));
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "au_tabledata_save";
	}

	/**
	 * Unlike the other save actions, this method is public.
	 */
	public void resetPrivilegeManager(HttpServletRequest req, HttpServletResponse res) {
		AuthenticationProvider ap = get(req, res);
		PrivilegeManager pm = PrivilegeManager.getInstance();
		pm.setAuthenticationProvider(ap);
	}

    // TODO:  未添加密码验证器的检视
	private AuthenticationProvider get(HttpServletRequest req, HttpServletResponse res) {
		DaoAuthenticationProvider dp = new DaoAuthenticationProvider();
		try{
			// The user and role configs are edited in place on the new provider. The user table
			// comes from up_tabledata, up_user and up_password, and the role table from
			// ur_tabledata, ur_user and ur_role.
			DaoAuthenticationProvider.UserConfig uc = dp.getUserConfig();
			uc.tableDataName = WebUtils.getHTTPRequestParameter(req, "up_tabledata");
			uc.usernameField = WebUtils.getHTTPRequestParameter(req, "up_user");
			uc.authenticationField = WebUtils.getHTTPRequestParameter(req, "up_password");
			DaoAuthenticationProvider.RoleConfig rc = dp.getRoleConfig();
			rc.tableDataName = WebUtils.getHTTPRequestParameter(req, "ur_tabledata");
			rc.usernameField = WebUtils.getHTTPRequestParameter(req, "ur_user");
			rc.authenticationField = WebUtils.getHTTPRequestParameter(req, "ur_role");
            // The password validator is cast to ClassPasswordValidator, and its class name comes
            // from pd_class.
            ClassPasswordValidator pd = (ClassPasswordValidator)dp.getPasswordValidator();
			pd.setClassName(WebUtils.getHTTPRequestParameter(req, "pd_class"));
		}catch(Exception je){
			FRContext.getLogger().error(je.getMessage(), je);
		}
		return dp;
	}

}
