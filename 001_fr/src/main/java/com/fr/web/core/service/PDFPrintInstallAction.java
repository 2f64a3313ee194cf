/*
 * Answers the pt_install command with an empty body: it opens the response writer, writes nothing,
 * then flushes and closes it so the client receives a finished empty response.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFPrintInstallAction extends ActionNoSessionCMD {


	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write("");
		pw.flush();
		pw.close();	
	}

	public String getCMD() {
		return "pt_install";
	}
}
