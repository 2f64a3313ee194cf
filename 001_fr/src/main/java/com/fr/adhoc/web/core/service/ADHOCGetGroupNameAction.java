/*
 * Answers a click on a cell of a session's analysis sheet with the column name used for ad hoc
 * grouping at that cell. It resolves the session and reads the integer "col" and "row" parameters.
 * It takes the first shown report as an AnalysisRWorkSheet and finds the box element at that
 * position. It writes {"name": ...} only when that element reports a non-null name.
 */
package com.fr.adhoc.web.core.service;

import com.fr.json.JSONObject;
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

public class ADHOCGetGroupNameAction implements ActionCMD{
	@Override
	public String getCMD() {
		return "get_group_colName";
	}

	/**
	 * 根据当前点击的坐标位置，向客户端返回当前列的列名
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An expired or unknown session is reported through the error handler, and nothing else is
        // written.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // Both parameters must be integer strings; Integer.parseInt throws NumberFormatException
        // for missing or non-numeric values.
        int col = Integer.parseInt(req.getParameter("col"));
        int row = Integer.parseInt(req.getParameter("row"));
        // Only report index 0 is consulted, and the cast requires it to be an analysis worksheet.
        ResultReport resultReport = sessionIDInfor.getReport2Show(0);
        AnalysisRWorkSheet report = (AnalysisRWorkSheet)resultReport;

        // The position goes through ColumnRow, and the lookup uses the column and row read back
        // from it.
        ColumnRow columnRow = ColumnRow.valueOf(col, row);
        BoxElementBox beb = report.getBEB(columnRow.getColumn(), columnRow.getRow());
        String colName = beb.getColName4ADHOCGroup();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // When the cell has no group column name the response body is left empty rather than
        // holding a JSON object.
        if(colName != null) {
            JSONObject jo = new JSONObject();
            jo.put("name", colName);
            writer.write(jo.toString());
        }
        writer.flush();
        writer.close();
	}

}
