/*
 * Returns every department in one response body for the permission-setting screen, under the
 * command name auth_getalldepart. actionCMD resolves the current user and refuses with
 * NoPrivilegeException unless that user has the custom-module privilege. It then prints the
 * department info built by DepartmentControl and closes the writer.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置权限获取所有部门
 */

public class FSSetAuthGetAllDepartAction extends ActionNoSessionCMD {
	/**
	 * 返回方法声明
	 *
	 * @return 当前方法声明
	 */
	@Override
	public String getCMD() {
		return "auth_getalldepart";
	}

	/**
	 * 操作
	 *
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception 异常
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
		//权限检测
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
        	// Thrown before the writer is created, so a refused request prints no body.
        	throw new NoPrivilegeException();
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // getAllDepartmentInfo is called with false, and its result is sent in toString() form.
        writer.print(DepartmentControl.getInstance().getAllDepartmentInfo(false).toString());
        writer.flush();
        writer.close();
	}
}
