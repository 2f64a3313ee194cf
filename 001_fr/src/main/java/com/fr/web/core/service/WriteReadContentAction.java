/*
 * Supplies the write-mode hooks for the content page that CalculatableAction renders through
 * readContent. These hooks choose write cell writers, the frozen position, the editor output and
 * the declare record type. Background decoration and cell saving are left as no-ops.
 */
package com.fr.web.core.service;

import com.fr.general.DeclareRecordType;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.write.main.WriteRWorkBook;
import com.fr.write.web.chwriter.WriteCellWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报时的报表内容界面。
 */
public class WriteReadContentAction extends CalculatableAction implements ActionCMD {

	/**
	 * 获取命令.
	 * @return 命令.
	 */
    public String getCMD() {
        return "read_w_content";
    }

	/**
	 * 执行命令..
	 *  @param req  请求
	 *  @param res  响应
	 *  @param sessionID 会话id
	 * @throws Exception 处理或写响应出错时抛出异常
	 */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		readContent(req, res, sessionID);
	}

	/**
	 * Returns null for non-EC reports and when no write frozen position is set. For a write report
	 * whose book has an XML version after the WRITE_FROZEN_COLUMN_ROW mark, the stored position is
	 * mapped to its position in the expanded result through getResultColumnRow. Otherwise the
	 * stored column and row are used unchanged. The book is cast to WriteRWorkBook whenever the
	 * report is a WriteECReport.
	 */
	protected ColumnRow getFrozenColumnRow(Report report) {
		if (!(report instanceof ECReport)) {
			return null;
		}
		ReportSettingsProvider rs = null;
		if ((rs = report.getReportSettings()) != null) {
			ColumnRow cr = rs.getWriteFrozenColumnRow();
			if (cr != null) {
				if (report instanceof WriteECReport
						&& (((WriteRWorkBook) report.getBook())).getXmlVersion() != null) {
					if (((WriteRWorkBook) report.getBook()).getXmlVersion()
							.isAfterWRITE_FROZEN_COLUMN_ROW()) {
						return ((WriteECReport) report).getResultColumnRow(
								ColumnRow.valueOf(cr.column, cr.row));
					} else {
						return ColumnRow.valueOf(cr.column, cr.row);
					}
				} else {
					return ColumnRow.valueOf(cr.column, cr.row);
				}
			}
		}
		return null;
	}

	protected CellHtmlWriter createCellWriter(Repository repo, int reportIndex, Report report) {
		// The cast requires the report to be a WriteECReport.
		return new WriteCellWriter(repo, reportIndex, (WriteECReport) report);
	}

	protected void decorateBackgroundTag(Tag backgroundTag) {
	}

	protected void miscellaneous(Tag sheet_container_tag, Repository repo) {
		// Adds the editor components for write mode to the sheet container.
		__write_editor__with_EditComp(sheet_container_tag, repo);
	}

	protected DeclareRecordType getDeclareRecordType() {
		return DeclareRecordType.WEB_WRITE_TYPE_WRITE;
	}

	/**
	 * Returning null means this action saves no cell element.
	 */
	protected CellElement saveCellElement(Report report, CellElement newCellElement) {
		return null;
	}
	
	
}
