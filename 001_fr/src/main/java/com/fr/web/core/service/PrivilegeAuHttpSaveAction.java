/*
 * Handles the "au_http_save" command, which needs no session. It switches the privilege system to
 * HTTP authentication using the request's url parameter. It then persists the PrivilegeManager
 * through the current environment and answers with the localized "Saved_successfully" text.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//保存权限系统验证信息
public class PrivilegeAuHttpSaveAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The provider is replaced before writeResource so that the saved resource holds the new
		// setting.
		resetPrivilegeManager(req, res);
		FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(Inter.getLocText("Saved_successfully"));
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "au_http_save";
	}
	
	private void resetPrivilegeManager(HttpServletRequest req, HttpServletResponse res){
		AuthenticationProvider ap = get(req, res);
		PrivilegeManager pm = PrivilegeManager.getInstance();
		pm.setAuthenticationProvider(ap);
	}

	/**
	 * If reading or setting the url fails, the error is logged and the provider is still returned
	 * without a url.
	 */
	private AuthenticationProvider get(HttpServletRequest req, HttpServletResponse res) {
		HttpAuthenticationProvider dp = new HttpAuthenticationProvider();
		try{
			dp.setUrl(WebUtils.getHTTPRequestParameter(req, "url"));
		}catch(Exception je){
			FRContext.getLogger().error(je.getMessage(), je);
		}
		return dp;
	}

}
