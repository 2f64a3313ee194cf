/*
 * Writes the text form of all reportlets of the current environment under the "reportlets" root to
 * the response, limited to the file types named in the "file" parameter.
 */
package com.fr.web.core.service;

import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportProcessGetAllReportAction extends ActionNoSessionCMD {
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String fileType = WebUtils.getHTTPRequestParameter(req,
		        "file");

		// A missing or empty "file" falls back to the comma-separated list "cpt,frm".
		if (StringUtils.isEmpty(fileType)) {
			fileType = "cpt,frm";
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);

		// Each request builds a new IdGenerator and hands it to the listing call.
		IdGenerator idGenerator = new IdGenerator();

		writer.print(ReportWebUtils.getAllReportletsOfCurrentEnv("reportlets", idGenerator, fileType).toString());

		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "get_all_report";
	}
}
