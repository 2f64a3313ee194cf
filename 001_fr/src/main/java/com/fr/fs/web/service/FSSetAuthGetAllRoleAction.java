/*
 * Returns departments and company roles as one JSON array (command auth_getallrole). The check
 * passes when the user holds the custom-module privilege or when the request's authentication
 * reports root. The array printed is the one UserControl builds for the current user id.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置权限获取所有角色
 */

public class FSSetAuthGetAllRoleAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
		//权限检测
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
        // A null authentication counts as not root, so the request then depends on the module
        // privilege alone.
        boolean isRoot = authentication != null && authentication.isRoot();
		//超级管理员绕过权限限制
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userid) && !isRoot) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONArray ja = UserControl.getInstance().getAllDepAndCRoleInfo(userid);
        writer.print(ja.toString());
        
        writer.flush();
        writer.close();
	}

	/**
	 * 返回方法声明
	 * 
	 * @return 当前方法声明
	 */
	public String getCMD() {
		return "auth_getallrole";
	}
}
