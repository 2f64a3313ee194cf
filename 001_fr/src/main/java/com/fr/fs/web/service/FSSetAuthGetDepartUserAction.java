/*
 * Serves auth_getdepartusers: after checking the current user's custom-module privilege, it prints
 * the user list that UserControl builds with getAllUserInfo4D.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetDepartUserAction extends ActionNoSessionCMD {


	/**
	 * 执行
	 * @param req   请求
	 * @param res   返回
	 * @throws Exception 抛出错误
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)){
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// The value is printed as returned, without the per-user filtering applied in the
		// privilege listing actions.
		writer.print(UserControl.getInstance().getAllUserInfo4D());
		writer.flush();
		writer.close();
	}
	public String getCMD() {
		return "auth_getdepartusers";
	}
}
