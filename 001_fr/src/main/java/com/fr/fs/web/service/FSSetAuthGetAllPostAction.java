/*
 * Returns all posts for the permission-setting screen under command auth_getallpost. After the
 * custom-module privilege check, it prints PostControl's post info, fetched with the argument
 * false, and closes the writer. A user without the privilege gets NoPrivilegeException and no
 * body.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置权限获取所有岗位
 */

public class FSSetAuthGetAllPostAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
		//权限检测
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        
        writer.print(PostControl.getInstance().getAllPostInfo(false));
        writer.flush();
        writer.close();
	}

	/**
	 * 
	 * 方法
	 * 
	 * @return 返回方法声明
	 */
	public String getCMD() {
		return "auth_getallpost";
	}
}
