/*
 * Lists every role name from the current authentication provider as a JSON array whose objects
 * hold the name under both text and value.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeRolesGetAction extends ActionNoSessionCMD {

	private static final String DELIMITER = ",";

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrivilegeManager pm = PrivilegeManager.getInstance();
		AuthenticationProvider provider = pm.getAuthenticationProvider();
		Authority[] authoritys = provider.listAuthorities();
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		int len = authoritys.length;
		// Order follows listAuthorities: roles A and B give [{text:A,value:A},{text:B,value:B}],
		// and no roles give [].
		for (int i = 0; i < len; i++) {
			JSONObject jo = new JSONObject();
			String roleName = authoritys[i].getName();
			jo.put("text", roleName);
			jo.put("value", roleName);
			ja.put(jo);
		}
		writer.print(ja);
		writer.flush();
		writer.close();
	}

	/**
	 * Returns one object for a role with view, write and design arrays, each holding that kind's
	 * paths from Allow.getAllocation in stored order.
	 */
	private JSONObject createDetailInfo(String roleName) throws JSONException {
		Allocation allocation = Allow.getAllocation(roleName);
		JSONObject jo = new JSONObject();
		fillView(allocation, jo);
		fillWrite(allocation, jo);
		fillDesign(allocation, jo);
		return jo;
	}
	
	/**
	 * Each fill method puts an array under its key even when the count is 0, so an empty kind
	 * shows as [] rather than being absent.
	 */
	private void fillView(Allocation allocation, JSONObject jo) throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < allocation.getViewCount(); i++) {
			ja.put(allocation.getView(i).getPath());
		}
		jo.put("view", ja);
	}
	
	private void fillWrite(Allocation allocation, JSONObject jo) throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < allocation.getWriteCount(); i++) {
			ja.put(allocation.getWrite(i).getPath());
		}
		jo.put("write", ja);
	}

	private void fillDesign(Allocation allocation, JSONObject jo) throws JSONException {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < allocation.getDesignCount(); i++) {
			ja.put(allocation.getDesign(i).getPath());
		}
		jo.put("design", ja);
	}

	public String getCMD() {
		return "roles_get";
	}

}
