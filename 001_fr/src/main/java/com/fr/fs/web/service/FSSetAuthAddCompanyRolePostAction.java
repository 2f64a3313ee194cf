/*
 * Links one department to one or more posts (command `auth_addjrole_post`). It creates one
 * `CompanyRole` per post id and answers with JSON {"success": boolean}. Only users with
 * privilege-module privilege may call it.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置部门和指定岗位的关联 一对多
 */
public class FSSetAuthAddCompanyRolePostAction extends ActionNoSessionCMD {

	public FSSetAuthAddCompanyRolePostAction() {

	}

	public String getCMD() {
		return "auth_addjrole_post";
	}

	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
		long userId = ServiceUtils.getCurrentUserID(request);
        
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
        	throw new NoPrivilegeException();
        }

        String departid = WebUtils.getHTTPRequestParameter(request, "departid");
        String postid = WebUtils.getHTTPRequestParameter(request, "postid");

		boolean success = true;
		// If either parameter is missing, nothing is created and the response still reports
		// success true.
		if (departid != null && postid != null) {
			long did = Long.valueOf(departid);
			// `postid` is comma-separated: with departid "2" and postid "4,9", two roles are built
			// from (4, 2) and (9, 2). A blank or non-numeric part makes `Long.valueOf` throw.
			String[] pids = postid.split(",");
			for (int index = 0, plen = pids.length; index < plen; index++) {
				long pid = Long.valueOf(pids[index]);
                // The call comes before `&& success`, so every post is still attempted after a
                // failure; `success` ends false if any single add returned false.
                success = CompanyRoleControl.getInstance().addCompanyRole(new CompanyRole(pid, did, "")) && success;
			}
		}

		JSONObject jo = new JSONObject();
		jo.put("success", success);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        jo.write(writer);

		writer.flush();
		writer.close();
	}
}
