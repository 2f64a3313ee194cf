/*
 * Lists the posts that have a company role in a given department, as JSON objects with postName
 * and postId (command auth_getjrole_post). After the custom-module check, it loads the
 * department's company roles through the DAO. It skips the all-posts role, looks up each remaining
 * post and prints the array.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 由部门获取岗位
 */
public class FSSetAuthGetCompanyRolePostAction extends ActionNoSessionCMD {

	/**
	 * 操作
	 * 
	 * @param req     请求
	 * @param res     响应
	 * @throws Exception 异常
	 */
	@Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
		//权限检测
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }

		String departid = WebUtils.getHTTPRequestParameter(req, "departid");
		// departid is required; an absent or non-numeric value makes Long.valueOf throw
		// NumberFormatException.
		List<CompanyRole> allCompanyRole = FSConfig.getInstance().getControl()
				.getCompanyRoleDAO().findByDepartMent(Long.valueOf(departid));
		JSONArray result = new JSONArray();
		for (CompanyRole companyRole : allCompanyRole) {
			//这里把岗位集团角色去掉
			if (companyRole.getPostId() == CompanyRoleControl.getInstance().getPostAllID()) {
				continue;
			}
			Post post = PostControl.getInstance().getPost(companyRole.getPostId());
			JSONObject jo = new JSONObject();
			jo.put("postName", post.getPostname());
			// postId is sent as a string, e.g. 12 becomes "12".
			jo.put("postId", post.getId() + "");
			result.put(jo);
		}
		// The writer is created only after the array is built, so an exception during the lookups
		// prints nothing.
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(result);
		writer.flush();
		writer.close();
	}

	/**
	 * 
	 *方法
	 * 
	 * @return 返回方法声明
	 */
	@Override
    public String getCMD() {
		return "auth_getjrole_post";
	}
}
