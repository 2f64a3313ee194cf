/*
 * Lists all roles for privilege setup as a JSON array: the isFS flag is passed to the
 * environment's getAllRole4Privilege, and each returned role becomes an object with a single name
 * field, sent as UTF-8 text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取所有的角色
 */
public class RemoteDesignGetAllRole4PrivilegeAction implements ActionCMD4RemoteDesign{
	
	public String getCMD() {
		return "get_all_role";
	}

	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
			UserEnv users, Object fileLock) throws Exception {
		
		JSONArray ja = new JSONArray();
		// Boolean.valueOf gives true only for the text true in any letter case; a missing
		// parameter or any other value gives false.
		boolean isFS = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFS")).booleanValue();
		ArrayList allRoleList = FRContext.getCurrentEnv().getAllRole4Privilege(isFS);
		for(int i=0; i<allRoleList.size(); i++){
			JSONObject jo = new JSONObject();
			// Each entry is stored as returned, so roles r1 and r2 produce
			// [{"name":"r1"},{"name":"r2"}], and an empty list produces [].
			jo.put("name", allRoleList.get(i));
			ja.put(jo);
		}
		
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		writer.print(ja.toString());
		writer.flush();
		writer.close();
	}
}
