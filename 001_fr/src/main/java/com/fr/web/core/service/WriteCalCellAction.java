/*
 * Handles the "cal_write_cell" command. It first writes the edited cell sent in the reportXML
 * parameter into the session's report, then recalculates through the inherited CalculatableAction
 * flow. The overrides adapt that flow to write reports. saveCellElement finds or creates the
 * stored write cell and keeps its first original value. prepareCalPresent4Recal builds a bare
 * calculator over the context book. The present and hyperlink hooks add "pv" and "hy" entries to a
 * recalculated cell's JSON. The HTML-writer, background, frozen-position and miscellaneous hooks
 * do nothing or return null.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 特殊聚合格计算自己的某个格子
 */
public class WriteCalCellAction extends CalculatableAction implements ActionCMD {

	public String getCMD() {
		return "cal_write_cell";
	}

	@Override
	protected CellHtmlWriter createCellWriter(Repository repository, int sheetIdx, Report report) {
		//不需要实现
		return null;
	}

	@Override
	protected void decorateBackgroundTag(Tag backgroundTag) {
		//不需要实现
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		// The cast assumes a report session; a null lookup means the session has expired.
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			// 提示重新登陆
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		// 首先要设置值，再进行重算
		String reportXMLStr = WebUtils.getHTTPRequestParameter(req, "reportXML");
		CellElement editCell = null;
		// With reportXML absent or empty, editCell stays null and calculateCell runs with no
		// edited cell.
		if (StringUtils.isNotEmpty(reportXMLStr)) {
			editCell = modifyCellElementValue(sessionIDInfor, req, reportXMLStr);
		}
		calculateCell(sessionIDInfor, editCell, req, res);
	}

	@Override
	protected CellElement saveCellElement(Report report, CellElement newCellElement) {
		// Reuses the write cell already stored at the new cell's column and row, creating and
		// adding an empty DefaultWriteCellElement only when none exists; the stored cell is
		// returned, not newCellElement.
		WriteECReport storedReport = (WriteECReport) report;
		WriteCellElement storedCellement = storedReport.getWriteCellElement(newCellElement.getColumn(),
				newCellElement.getRow());
		if (storedCellement == null) {
			storedCellement = new DefaultWriteCellElement(newCellElement.getColumn(), newCellElement.getRow());
			storedReport.addCellElement(storedCellement, false);
		}
		// The cell's current value is recorded as its original value only while oriValue still
		// holds INIT_NULL, so later calls leave the first recorded value unchanged.
		if (storedCellement.getOriValue() == Constants.INIT_NULL) {
			storedCellement.setOriValue(storedCellement.getValue());
		}
		return storedCellement;
	}
	
	@Override
	protected DeclareRecordType getDeclareRecordType(){
		return null;
	}

	@Override
	protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfor) {
		// A new calculator whose TableDataSource attribute is the context book, with
		// SimpleCellValueNameSpace pushed for name lookups.
		Calculator cal = Calculator.createCalculator();
		cal.setAttribute(TableDataSource.class, sessionIDInfor.getContextBook());
		cal.pushNameSpace(SimpleCellValueNameSpace.getInstance());
		return cal;
	}

	@Override
	protected void doPresent4Recal(JSONObject jo, Calculator cal,
			FineBook workBook, RelationElem relationElem,
			CellElement cell, Object value) throws Exception {
		WriteCellElement writeCell = (WriteCellElement)cell;
        // Cells without a present get no "pv" key; otherwise the calculator's Report and ColumnRow
        // attributes are set to this cell's sheet and position before present() formats the value.
        if (writeCell.getPresent() != null) {
            //用单元格的Present来格式化
            cal.setAttribute(Report.class, workBook.getReport(relationElem.getSheetIndex()));
            cal.setAttribute(ColumnRow.class, ColumnRow.valueOf(writeCell.getColumn(), writeCell.getRow()));
            jo.put("pv", WebUtils.object2JSONable(writeCell.getPresent().present(value, cal)));
        }
	}

	@Override
	protected void doHyperlink4Recal(JSONObject jo,
			FineBook workBook, RelationElem relationElem, CellElement cell,
			ReportRepositoryDeal repo) throws Exception {
		// No hyperlink group means no "hy" key; otherwise "hy" holds a JavaScript call that passes
		// the event and the group's link content to FR.doHyperlink.
		if(cell.getNameHyperlinkGroup() == null) {
			return;
		}
		String newHyperlink = "FR.doHyperlink(event||window.event, "
            + BaseUtils.writeJSLinkContent(cell.getNameHyperlinkGroup(), repo)
            + ", true)";
		jo.put("hy", newHyperlink);
	}

	@Override
	protected ColumnRow getFrozenColumnRow(Report report) {
		return null;
	}

	@Override
	protected void miscellaneous(Tag sheetContainerTag, Repository repository) {

	}
}
