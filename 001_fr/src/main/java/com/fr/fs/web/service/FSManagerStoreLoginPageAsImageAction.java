/*
 * Takes the login page's HTML from the request and hands it to GraphUtils.toImages, guarded by the
 * title privilege; the response gets no body.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.htmltojpg.GraphUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerStoreLoginPageAsImageAction extends ActionNoSessionCMD {
	public final String LOGINIMAGEATTACHID = "5555555-4444-3333-2222-111111111111";
	
	public String getCMD() {
		return "storeLoginImage";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		long userid = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasFSTitlePrivilege(userid)) {
			throw new NoPrivilegeException();
		}
		
		String loginHtml = WebUtils.getHTTPRequestParameter(req, "loginHtmlStr");
		
		// The two trailing arguments are fixed strings, passed the same on every call.
		GraphUtils.toImages(loginHtml, "000000003126754", "2009");
	}
}
