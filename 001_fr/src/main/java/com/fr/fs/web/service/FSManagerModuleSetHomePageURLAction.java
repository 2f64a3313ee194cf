/*
 * Stores a new home-page URL for the platform. It checks the title privilege, copies the url
 * request parameter into the shared FSConfig, persists the whole config through the current
 * environment and answers with the plain text "success".
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置服务器主页的URL
 */
public class FSManagerModuleSetHomePageURLAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "setHomePageURL";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasFSTitlePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		String url = WebUtils.getHTTPRequestParameter(req, "url") ;
		
		FSConfig.getInstance().setHomePageURL(url);
		// The setter only changes the in-memory config, and writeResource is what saves it through
		// the environment, so the two calls must stay in this order.
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write("success");
		writer.flush();
		writer.close();
	}
}
