/*
 * Stores the login choice sent by the page on the PrivilegeManager singleton, either embedded
 * login or a custom login path, then persists the manager and reports what writeResource returns
 * under success.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeLoginOptionSaveAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "pe_login_option_save";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// Boolean.valueOf gives true only for the text true, in any letter case; a missing
		// parameter gives false.
		boolean useEmb = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "useEmb"));
		String customUrl = WebUtils.getHTTPRequestParameter(req, "customUrl");
		PrivilegeManager pm = PrivilegeManager.getInstance();
		// Embedded login wins whenever it is asked for or no usable URL is sent, so useEmb=false
		// with a customUrl of only spaces still selects EmbeddedLogin.
		if(useEmb || StringUtils.isBlank(customUrl)) {
			pm.setUi(new EmbeddedLogin());
		} else {
			CustomLogin lo = new CustomLogin();
			lo.setLoginPath(customUrl);
			pm.setUi(lo);
		}
		JSONObject jo = new JSONObject();
		jo.put("success", FRContext.getCurrentEnv().writeResource(pm));
		PrintWriter writer = WebUtils.createPrintWriter(res);
		jo.write(writer);
		writer.flush();
		writer.close();
	}

}
