/*
 * Lists the role names known to the current authentication provider as a JSON array of objects
 * that each hold only a text field, in the order the provider returns them.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeRefreshRolesAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "pe_refresh_roles";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrivilegeManager pm = PrivilegeManager.getInstance();
		AuthenticationProvider provider = pm.getAuthenticationProvider();
		Authority[] authoritys = provider.listAuthorities();
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONArray ja = new JSONArray();
		int len = authoritys.length;
		// An empty authority array yields []; roles A and B yield [{text:A},{text:B}], with the
		// names quoted as JSON strings.
		for(int i = 0; i < len; i ++) {
			JSONObject jo = new JSONObject();
			jo.put("text", authoritys[i].getName());
			ja.put(jo);
		}
		writer.print(ja);
		writer.flush();
		writer.close();
	}

}
