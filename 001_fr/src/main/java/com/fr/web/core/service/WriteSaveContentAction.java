/*
 * Handles "save_w_content" by replying with the plain text "success", without reading the request
 * or the session.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteSaveContentAction implements ActionCMD {
	public String getCMD() {
		return "save_w_content";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print("success");
		writer.flush();
		writer.close();
	}
}
