/*
 * Writes a report's HTML pane, streaming an unfrozen AnalysisRWorkSheet straight to the writer
 * instead of building the whole tag tree first. Frozen reports and other report types are written
 * into a container tag that is serialized once at the end. For the streamed case, writeStreamHtml
 * emits the container's opening tag, then a background div sized from float elements, the table,
 * the remaining sub-tags and the closing tags, in that order.
 */
package com.fr.web.core.service;

import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.TreeHTMLStreamWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * 流化处理动作
 */
public class ViewContentStreamAction extends ViewContentAction {
    /**
     * 写出报表内容，AnalysisRWorkSheet直接流式写出
     */
    protected void writeReportPane(PrintWriter writer, AnalyReport report, int reportIndex, Repository repo){
        // The calculator carries the report as an attribute and is handed to doElse after the
        // content is written.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, report);
        Tag sheet_container_tag = new Tag("div");
        sheet_container_tag.cls("sheet-container");

        TreeHTMLStreamWriter htmlWriter = new TreeHTMLStreamWriter(writer);
        ColumnRow cr = getFrozenColumnRow(report);
        CellHtmlWriter cellWriter = createCellWriter(repo, reportIndex, report);
        // A non-null frozen column/row selects the frozen writer, which also needs the report as
        // an ElementCase.
        if(cr != null) {
            WebReportCase wrc = new WebElementReportCase((ElementCase)report, repo);
            htmlWriter.writeFrozenContent(sheet_container_tag, wrc, cr, reportIndex, cellWriter, repo);
            //处理浮动对象
            writeFloatElement(wrc, repo, sheet_container_tag);
        } else {
            //此处单独考虑了下AnalysisWorkSheet的话需要直接写整个table的tag
            if(report instanceof AnalysisRWorkSheet) {
                AnalysisRWorkSheet resultReport = (AnalysisRWorkSheet)report;
                // miscellaneous runs before streaming so its changes to the container are in place
                // when writeStreamHtml writes the container.
                htmlWriter.enable();
                miscellaneous(sheet_container_tag, repo);
                writeStreamHtml(resultReport, sheet_container_tag, htmlWriter, cellWriter, reportIndex, repo);
                doElse(cellWriter, calculator);
                // The return skips the final writeHtml, because the container has already been
                // streamed.
                return;
            } else {
                report.writeHtml(sheet_container_tag, htmlWriter, cellWriter, reportIndex, repo);
            }
        }
        // Buffered path: doElse, then miscellaneous, then the whole container is written at once.
        doElse(cellWriter, calculator);
        miscellaneous(sheet_container_tag, repo);
        sheet_container_tag.writeHtml(writer);
    }

    private void writeStreamHtml(AnalysisRWorkSheet report, Tag sheet_container_tag, TreeHTMLStreamWriter htmlWriter,
                                 CellHtmlWriter cellWriter, int reportIndex, Repository repo) {
        PrintWriter writer = htmlWriter.getWriter();
        // Opening tags are written before the table and the sub-tags and closing tags after it, so
        // the table ends up inside the background div, which sits inside the container.
        sheet_container_tag.writeBegin(writer);
        Tag backGround = buildBackGroundWithoutTable(report, repo);
        backGround.writeBegin(writer);

        writeTable(report, htmlWriter, cellWriter, reportIndex, repo);

        backGround.writeAllSubTag(writer);
        backGround.writeEnd(writer);
        sheet_container_tag.writeAllSubTag(writer);

        sheet_container_tag.writeEnd(writer);
    }

    private void writeTable(AnalysisRWorkSheet report, TreeHTMLStreamWriter htmlWriter,
                            CellHtmlWriter cellWriter, int reportIndex, Repository repo) {
        htmlWriter.writeReportToHtml(new WebElementReportCase(report, repo),
                                reportIndex, cellWriter, repo);
    }

    // 背景div的大小由浮动元素算出，另加5px
    private Tag buildBackGroundWithoutTable(AnalysisRWorkSheet report, Repository repo) {
        ReportHelper.getColumnWidthList(report);
        ReportHelper.getRowHeightList(report);
        int backGroundWidth = 0, backGroundHeight = 0;
        Tag backgroundTag = new Tag("div");

        Iterator flotIt = report.floatIterator();
        // Starting from 0,0, the helper writes the float elements into the tag and returns the
        // extent they reach as width then height. A result of 300 by 120 yields a div of 305px by
        // 125px.
        int res[] = ReportHTMLWriterUtils.writeFloatElement(flotIt, backGroundWidth, backGroundHeight, backgroundTag, 0, 0, repo);
        backGroundWidth = res[0];
        backGroundHeight = res[1];
        backgroundTag.css("width", (backGroundWidth + 5) + "px").css("height", (backGroundHeight + 5) + "px");
        return backgroundTag;
    }
}
