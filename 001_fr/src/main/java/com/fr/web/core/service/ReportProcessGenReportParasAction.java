/*
 * Looks up the parameters of the template at the "reportPath" request parameter and writes them to
 * the response as a bare JSON array.
 */
package com.fr.web.core.service;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGenReportParasAction extends ActionNoSessionCMD {
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String reportPathString = WebUtils.getHTTPRequestParameter(req, "reportPath");
		JSONArray ja = ReportletUtils.getTplParameters(reportPathString);
		// The array's text form is the whole body, with no wrapping object or error key.
		writer.print(ja.toString());
		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "get_report_paras";
	}
}
