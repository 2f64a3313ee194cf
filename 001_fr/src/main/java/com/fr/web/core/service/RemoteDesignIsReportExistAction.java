/*
 * Tells the remote designer whether a template exists at a given path. The path comes from the
 * report_path parameter and the current environment checks it. The answer is printed as the text
 * true or false in the shared UTF-8 encoding.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.web.core.service.RemoteDesignAction.UserEnv;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoteDesignIsReportExistAction implements ActionCMD4RemoteDesign {

	@Override
	public void actionCMD4User(HttpServletRequest req,
			HttpServletResponse res, UserEnv users, Object fileLock)
			throws Exception {
		String reportPath = WebUtils.getHTTPRequestParameter(req, "report_path");
		boolean b = FRContext.getCurrentEnv().isTemplateExist(reportPath);
		PrintWriter writer = WebUtils.createPrintWriter(res, RemoteDesignService.REMOTE_DESIGN_ENCODE);
		writer.print(b);
		writer.flush();
		writer.close();

	}

	@Override
	public String getCMD() {
		return "design_report_exist";
	}

}
