/*
 * Handles "es_get_report" by writing, as text, the reportlet tree of the current environment
 * limited to "cpt" files, built with a new IdGenerator for each request.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitGetReportAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		IdGenerator idGenerator = new IdGenerator();
		PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print(ReportWebUtils.getReportletsOfCurrentEnv("reportlets", idGenerator, "cpt").toString());
        pw.flush();
        pw.close();
	}
	
	public String getCMD() {
		return "es_get_report";
	}

}
