/*
 * Answers "getLoginUrl" with the configured login URL as plain text.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadGetLoginUrlAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "getLoginUrl";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String loginUrl = FSConfig.getInstance().getLoginUrl4FS();
		// A missing URL is sent as the four-character text "null", so clients must compare against
		// that string rather than an empty body.
		writer.write(loginUrl == null ? "null" : loginUrl);
		writer.flush();
		writer.close();
	}

}
