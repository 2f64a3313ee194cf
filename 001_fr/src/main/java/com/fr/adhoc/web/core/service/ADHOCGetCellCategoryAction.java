/*
 * Returns the category index bound to each requested cell, as a JSON array of strings in request
 * order, using the first report of the analysis session. It mirrors ADHOCGetCalNamesAction but
 * keeps only the index. A cell with an index and no column name therefore appears here but not
 * there.
 */
package com.fr.adhoc.web.core.service;

import com.fr.json.JSONArray;
import com.fr.report.core.cal.BoxElementBox;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取单元格关联的指标分类
 */
public class ADHOCGetCellCategoryAction implements ActionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			// An unknown or expired session ID goes to the shared error handler, and no JSON is
			// written.
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		String cells = WebUtils.getHTTPRequestParameter(req, "cells");
		ResultReport resultReport = sessionIDInfor.getReport2Show(0);
		AnalysisRWorkSheet report = (AnalysisRWorkSheet) resultReport;
		JSONArray ja = new JSONArray(cells);
		JSONArray resJa = new JSONArray();
		for (int i = 0; i < ja.length(); i++) {
			String cr = ja.getString(i);
			ColumnRow columnRow = ColumnRow.valueOf(cr);
			BoxElementBox beb = report.getBEB(columnRow.getColumn(), columnRow.getRow());
			String indexName = beb.getColIndex4ADHOC();
			// Cells without an index are dropped, so positions in the reply need not match
			// positions in the request.
			if (indexName != null) {
				resJa.put(indexName);
			}
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(resJa.toString());
		writer.flush();
		writer.close();
	}

	public String getCMD() {
		return "get_cell_category";
	}

}
