/*
 * Serves auth_getses. The caller must hold the custom-module privilege, or the request's
 * authentication must report root. It then writes a JSON object with the users of the role given
 * by id, and that role's ES privileges under reports.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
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

public class FSSetAuthGetCustomRoleESAction extends ActionNoSessionCMD {


	/**
	 * 执行
	 * @param req   请求
	 * @param res   返回
	 * @throws Exception 抛出错误
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		// A null authentication counts as non-root, so access then depends only on the
		// custom-module privilege.
		boolean isRoot = authentication != null && authentication.isRoot();
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid) && !isRoot){
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// A non-numeric id throws NumberFormatException here, after the writer is created but
		// before anything is printed.
		long id = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
		JSONObject jo = new JSONObject();
		jo.put("users", CustomRoleControl.getInstance().getUsersInfo(id));
		jo.put("reports", CustomRoleControl.getInstance().getAllESPrivileges(id));
		writer.print(jo.toString());
		writer.flush();
		writer.close();
	}
	public String getCMD() {
		return "auth_getses";
	}
}
