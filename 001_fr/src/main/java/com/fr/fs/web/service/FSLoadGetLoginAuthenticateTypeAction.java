/*
 * Answers "loginAuthenticateType" with the configured authentication type as a plain-text body.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得登陆页面是内部验证，LDAP认证还是http认证
 *
 */
public class FSLoadGetLoginAuthenticateTypeAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String authenticateType = FSConfig.getInstance().getAuthenticateType();
		// Written raw, with no JSON wrapper. FSLoadLoginAction compares this same value against
		// "ldap" and "http" to choose an external check.
		writer.write(authenticateType);    

		writer.flush();
		writer.close();

	}

	@Override
	public String getCMD() {
		return "loginAuthenticateType";
	}
	
}
