/*
 * Saves an ad hoc report for the current user under "reportName" and prints the value returned by
 * saveADHOCReport, or -1 when no report could be built. A result report is rebuilt from an open
 * report session, while a design report is built from the "reportConfig" string.
 */
package com.fr.fs.web.service;

import com.fr.fs.adhoc.ADHOCDesignReport;
import com.fr.fs.adhoc.ADHOCDesignSetting;
import com.fr.fs.adhoc.ADHOCFile;
import com.fr.fs.adhoc.ADHOCResultReport;
import com.fr.fs.adhoc.output.ADHOCReportOutput;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.report.report.ResultReport;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSMainModuleAddADHOCReportAction extends ActionNoSessionCMD{
	private static String actionCmd = "module_addadhocreport";
	public String getCMD() {
		return actionCmd;
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		String typeName = WebUtils.getHTTPRequestParameter(req, "type");
		String reportName = WebUtils.getHTTPRequestParameter(req, "reportName");
		// A missing or non-numeric "type" throws here, before any response is written.
		int type = Integer.parseInt(typeName);
		long user = ServiceUtils.getCurrentUserID(req);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		ADHOCFile af = null;
		if(type == ADHOCResultReport.TYPE) {
			String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
			ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
			// An unknown or expired sessionID gets -1 and ends the request.
			if(sessionIDInfor == null){
				writer.print(-1L);
				writer.flush();
				writer.close();
				return;
			}
			WorkBook wb = (WorkBook)sessionIDInfor.getContextBook();
			ResultReport report = sessionIDInfor.getReport2Show(0);
			// The first shown report's settings are copied onto sheet 0 of the session's workbook.
			// That workbook is then run with no parameters under the "page" actor, so the saved
			// result keeps the settings the user currently sees.
			wb.getReport(0).setReportSettings(report.getReportSettings());
			af = new ADHOCResultReport((PageWorkBook) wb.execute(new HashMap(),ActorFactory.getActor("page")));
		} else if(type == ADHOCDesignReport.TYPE) {
			String reportSetting = WebUtils.getHTTPRequestParameter(req, "reportConfig");				
			af = new ADHOCDesignReport(new ADHOCDesignSetting(reportSetting));
		}
		
		// A type that matches neither report kind leaves af null, and the reply is -1.
		if(af != null) {
			writer.print(ADHOCReportOutput.saveADHOCReport(af, user, reportName));
		}else{
			writer.print(-1L);
		}		
		writer.flush();
		writer.close();
		
	}

}
