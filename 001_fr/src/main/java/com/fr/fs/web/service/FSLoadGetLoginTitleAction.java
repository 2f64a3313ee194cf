/*
 * Answers "getLoginTitle" with the configured login title as plain text.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadGetLoginTitleAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String loginTitle = FSConfig.getInstance().getRealLoginTitle4FS();
		// A missing title gives an empty body, unlike the login URL command, which sends the text
		// "null".
		writer.write(loginTitle == null ? "" : loginTitle);
    	writer.flush(); 
    	writer.close();
	}

	@Override
	public String getCMD() {
		return "getLoginTitle";
	}
	
}
