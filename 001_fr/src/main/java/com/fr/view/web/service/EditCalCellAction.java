/*
 * Handles the "cal_edit_cell" command: it checks the session, applies a cell edit from the
 * reportXML parameter if one is sent, and passes the result to the inherited calculateCell. Its
 * saveCellElement hook gives the base class the analysis cell at the edited column and row, and
 * creates that cell if it is missing. The other hooks return null or do nothing.
 */
package com.fr.view.web.service;

import com.fr.general.DeclareRecordType;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.report.AnalyECReport;
import com.fr.report.report.Report;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.service.CalculatableAction;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditCalCellAction extends CalculatableAction implements ActionCMD {
    @Override
    public String getCMD() {
        return "cal_edit_cell";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		
		// An expired or unknown session is reported through the error handler, and nothing is
		// calculated.
		if(sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		String reportXMLStr = WebUtils.getHTTPRequestParameter(req, "reportXML");
		CellElement editCell = null;
		// With an empty or absent reportXML, editCell stays null and calculateCell still runs with
		// null.
		if(StringUtils.isNotEmpty(reportXMLStr)) {
			editCell = modifyCellElementValue(sessionIDInfor, req, reportXMLStr);
		}

		calculateCell(sessionIDInfor, editCell, req, res);
    }

    @Override
    protected DeclareRecordType getDeclareRecordType() {
        return null;
    }

    @Override
    protected CellElement saveCellElement(Report report, CellElement newCellElement) {
        // The cast expects an AnalyECReport; any other report type throws ClassCastException.
        AnalyECReport rpt = (AnalyECReport)report;
        AnalyCellElement cellelement = rpt.getAnalyCellElement(newCellElement.getColumn(), newCellElement.getRow());
        // Example: an edit at column 2, row 5 with no cell there creates a DefaultViewCellElement
        // at (2, 5) and adds it to the report. The stored element is returned, not newCellElement.
        if(cellelement == null) {
            cellelement = new DefaultViewCellElement(newCellElement.getColumn(), newCellElement.getRow());
            rpt.addCellElement(cellelement, false);
        }
        return cellelement;
    }

    @Override
    protected CellHtmlWriter createCellWriter(Repository repo, int reportIndex, Report report) {
        return null;
    }

    @Override
    protected ColumnRow getFrozenColumnRow(Report report) {
        return null;
    }

    @Override
    protected void decorateBackgroundTag(Tag backgroundTag) {
    }

    @Override
    protected void miscellaneous(Tag sheetContainerTag, Repository repo) {
    }
}
