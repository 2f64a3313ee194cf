/*
 * Returns a company role's ES report privileges, wrapped in a JSON object under the key reports
 * (command auth_getjes). Access is granted by the custom-module privilege or a root
 * authentication. The role id comes from the id request parameter.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取公司角色ES权限
 */
public class FSSetAuthGetCompanyRoleESAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		//权限检测
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        boolean isRoot = authentication != null && authentication.isRoot();
		//超级管理员绕过权限限制
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userid) && !isRoot) {
            throw new NoPrivilegeException();
        }
		PrintWriter writer = WebUtils.createPrintWriter(res);
		
		// id is required; an absent or non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		long id = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));

		JSONObject jo = new JSONObject();
		
		// These privileges are returned for the role as stored, with no filtering by the caller's
		// own privileges.
		jo.put("reports", CompanyRoleControl.getInstance().getAllESPrivileges(id));
		
		writer.print(jo.toString());
		writer.flush();
		writer.close();	
	}

	@Override
	public String getCMD() {
		return "auth_getjes";
	}

}
