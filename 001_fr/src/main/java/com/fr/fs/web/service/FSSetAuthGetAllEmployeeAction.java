/*
 * Lists the users who hold a given department and post, for the permission-setting screen (command
 * auth_getallemployee). actionCMD checks the custom-module privilege and parses departid and
 * postid from the request. It then prints the JSON array that getUserInfo builds by looking up
 * each user id that UserControl returns for that pair.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有员工
 * 
 */
public class FSSetAuthGetAllEmployeeAction extends ActionNoSessionCMD {
	/**
	 * 操作
	 * 
	 * @param req 请求
	 * @param res 响应
	 * @throws Exception 异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)	throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		// 权限检测
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        
		// Both parameters are required: a missing or non-numeric value makes Long.valueOf throw
		// NumberFormatException after the writer is created but before anything is printed.
		long did = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "departid"));
		long pid = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "postid"));
		
		writer.print(getUserInfo(did, pid));
		writer.flush();
		writer.close();
	}
	
	private JSONArray getUserInfo(long did, long pid) throws Exception {
		JSONArray ja = new JSONArray();
		
		//根据部门和岗位信息获取用户id群
		Set uids = UserControl.getInstance().getDepartPostUsers(did, pid);
		// A null id set gives an empty array "[]" rather than an error. Each element is cast to
		// Long, so the set has to hold Long ids.
		if (uids != null) {
			for (Iterator it = uids.iterator(); it.hasNext();) {
				Long id = (Long) it.next();
				User user = UserControl.getInstance().getUser(id.longValue());
				ja.put(user.createUnEditInfoJSONConfig());
			}
		}
		
		return ja;
	}

	/**
	 * 
	 * 方法
	 * 
	 * @return 返回方法声明
	 */
	public String getCMD() {
		return "auth_getallemployee";
	}
}
