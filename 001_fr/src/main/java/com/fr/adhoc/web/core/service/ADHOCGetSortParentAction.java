/*
 * Returns, for a clicked cell of the first report in a session, the ad hoc column indexes of its
 * left and upper lead boxes. The result is written as {"left": n, "up": m}. Session lookup,
 * parameter parsing and the worksheet cast follow the same steps as get_group_colName.
 */
package com.fr.adhoc.web.core.service;

import com.fr.json.JSONObject;
import com.fr.report.core.cal.BoxElementBox;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ADHOCGetSortParentAction implements ActionCMD{
	@Override
	public String getCMD() {
		return "get_sort_parent";
	}

	/**
	 * 返回当前格子左父格和上父格的列序号
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // Integer.parseInt throws NumberFormatException if either parameter is missing or not
        // numeric.
        int col = Integer.parseInt(req.getParameter("col"));
        int row = Integer.parseInt(req.getParameter("row"));
        ResultReport resultReport = sessionIDInfor.getReport2Show(0);
        AnalysisRWorkSheet report = (AnalysisRWorkSheet)resultReport;
        
        // Here the raw col and row are passed directly, without a ColumnRow round trip.
        BoxElementBox beb = report.getBEB(col, row);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        // If no box exists at the position, "{}" is written, unlike get_group_colName, which
        // writes nothing.
        if(beb != null) {
        	BoxElementBox leftParentBox = beb.getLeftLeadBEB();
        	
        	// The value put under "left" comes from the left lead box and the one under "up" from
        	// the upper lead box, each via getColIndex4ADHOC.
        	jo.put("left", leftParentBox.getColIndex4ADHOC());
        	BoxElementBox upParentBox = beb.getUpLeadBEB();
        	jo.put("up", upParentBox.getColIndex4ADHOC());
        }
        writer.write(jo.toString());
        writer.flush();
        writer.close();
	}

}
