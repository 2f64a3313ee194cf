/*
 * Reports the current login settings as one JSON object: the forward URL, whether the login UI is
 * the embedded kind, and the login path when the UI is a CustomLogin.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegeLoginOptionGetAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "pe_login_option_get";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("forwardUrl", PrivilegeManager.getInstance().getForwardUrl());
		LoginUI ui = PrivilegeManager.getInstance().getUi();
		// instanceof is false for a null UI, so with no UI set useEmb is false and customUrl is
		// the empty string.
		jo.put("useEmb", Boolean.valueOf(ui instanceof EmbeddedLogin));
		jo.put("customUrl", ui instanceof CustomLogin ? ((CustomLogin)ui).getLoginPath() : "");
		PrintWriter writer = WebUtils.createPrintWriter(res);
		jo.write(writer);
		writer.flush();
		writer.close();
	}

}
