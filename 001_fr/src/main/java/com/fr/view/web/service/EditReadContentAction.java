/*
 * Serves the "read_e_content" command by delegating to the inherited readContent, with hooks set
 * for edit mode. They supply the edit declare record type, freeze settings taken from the page
 * attributes, a CSS class for the background tag, and EditCellWriter for the cells.
 * saveCellElement and miscellaneous contribute nothing.
 */
package com.fr.view.web.service;

import com.fr.general.DeclareRecordType;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.view.web.chwriter.EditCellWriter;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.service.CalculatableAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditReadContentAction extends CalculatableAction implements ActionCMD {
    public EditReadContentAction() {
    }

    @Override
    public String getCMD() {
        return "read_e_content";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        this.readContent(req, res, sessionID);
    }

    @Override
    protected DeclareRecordType getDeclareRecordType() {
        return DeclareRecordType.WEB_WRITE_TYPE_EDIT;
    }

    @Override
    protected ColumnRow getFrozenColumnRow(Report report) {
        // Only an ECReport is checked for page attributes. Any other report, or an ECReport
        // without page attributes, gives null for the frozen column and row.
        if(!(report instanceof ECReport)) {
            return null;
        } else {
            return ((ECReport)report).getReportPageAttr() == null ? null : ((ECReport)report).getReportPageAttr().getFreezeColumnRow();
        }
    }

    @Override
    protected void decorateBackgroundTag(Tag backgroundTag) {
        // The sheet container gets the fr-edit-sheetcontent-container class for edit-mode styling.
        backgroundTag.cls("fr-edit-sheetcontent-container");
    }

    @Override
    protected CellElement saveCellElement(Report report, CellElement newCellElement) {
        return null;
    }

    @Override
    protected void miscellaneous(Tag sheetContainerTag, Repository repo) {
    }

    @Override
    protected CellHtmlWriter createCellWriter(Repository repo, int reportIndex, Report report) {
        // The report must be a CalculatableReport, or the cast throws ClassCastException.
        return new EditCellWriter(repo, reportIndex, (CalculatableReport)report);
    }
}
