/*
 * Returns the report and directory tree for the permission-setting screen under command
 * auth_getallreports. It requires the privilege-module privilege. It then prints the JSON array
 * that the entry root node builds for the current user.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置权限获取所有报表或者目录
 */

public class FSSetAuthGetAllReportAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
		//权限检测
        if(!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        // The tree is built from the root node, and the current user's id is passed in, so the
        // printed array depends on which user asks.
        writer.print(EntryControl.getInstance().getRootNode().createAuthorizedEntryJSONArray(userid));

        writer.flush();
        writer.close();
	}

	/**
	 * 返回方法声明
	 * 
	 * @return 当前方法声明
	 */
	public String getCMD() {
		return "auth_getallreports";
	}
}
