/*
 * Renders a session's analysis report as an HTML sheet container, reusing the steps of DataAction
 * with tree-aware overrides. readAnalysisContent resolves the report by index, may recalculate it,
 * and passes it to writeReportPane. writeReportPane picks a frozen or plain layout, then runs
 * doElse with the same cell writer and calculator. doElse casts the cell writer, so it depends on
 * createCellWriter returning a ViewCellWriter; changing one of these overrides requires the other
 * to match.
 */
package com.fr.web.core.service;

import com.fr.base.DynamicUnitList;
import com.fr.json.JSONObject;
import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.TreeHTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.ViewCellWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AnalysisAction extends DataAction {

    protected static boolean supportAnalysis = true;

    static {
        // Runs once when the class loads. It decodes the StableUtils bytes as JSON and sets
        // supportAnalysis to whether DEADLINE, compared as epoch milliseconds, lies after the
        // current time. Any exception is swallowed and the flag keeps its initial true.
        byte[] bytes = StableUtils.getBytes();

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            StableUtils.decode(bytes, out);
        } catch (Exception e) {
        }

        try {
            JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            supportAnalysis = jo.getLong("DEADLINE") > Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
        }
    }

    protected void readAnalysisContent(HttpServletRequest req, HttpServletResponse res, ReportSession sessionIDInfor) throws IOException {
        // reportIndex must be present and numeric or parseInt throws, and the report at that index
        // must be an AnalyReport or the cast fails.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));

        AnalyReport report = (AnalyReport) sessionIDInfor.getReport2Show(reportIndex);
        // Only the exact value true triggers recalculation, which uses the session's execute
        // parameter map.
        if ("true".equals(req.getParameter("recal"))) {
            report.recalculate(null, ((SessionIDInfor) sessionIDInfor).getParameterMap4Execute());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writeReportPane(writer, report, reportIndex, new ReportRepositoryDeal(req, (SessionIDInfor) sessionIDInfor, 96));

        writer.flush();
        writer.close();
    }

    protected void writeReportPane(PrintWriter writer, AnalyReport report, int reportIndex, Repository repo) {
        // The calculator holds the report under the Report class key. It is passed to doElse after
        // all cells are written, where tree node relations are resolved.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(com.fr.report.report.Report.class, report);

        Tag sheet_container_tag = new Tag("div");
        sheet_container_tag.cls("sheet-container");

        HTMLWriter htmlWriter = getHtmlWriterInstance(writer);
        ColumnRow cr = getFrozenColumnRow(report);
        CellHtmlWriter cellWriter = createCellWriter(repo, reportIndex, report);
        // A non-null freeze position selects the frozen path, which requires the report to be an
        // ElementCase and writes the float elements here. Otherwise the report writes its own
        // HTML.
        if (cr != null) {
            WebReportCase reportCase = new WebElementReportCase((ElementCase) report, repo);
            htmlWriter.writeFrozenContent(sheet_container_tag, reportCase, cr, reportIndex, cellWriter, repo);
            writeFloatElement(reportCase, repo, sheet_container_tag);
        } else {
            report.writeHtml(sheet_container_tag, htmlWriter, cellWriter, reportIndex, repo);
        }

        doElse(cellWriter, c);

        miscellaneous(sheet_container_tag, repo);
        sheet_container_tag.writeHtml(writer);
    }

    protected void writeFloatElement(WebReportCase reportCase, Repository repo, Tag centerDiv) {
        Iterator flotIt = reportCase.floatIterator();
        DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(reportCase);
        DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(reportCase);
        // Total column width and row height are converted to pixels at the repository resolution
        // and clamped to at least 1. A report with zero columns therefore gives a width of 1, not
        // 0.
        int reportWidth = Math.max(columnWidthList.getRangeValueFromZero(reportCase.getColumnCount()).toPixI(repo.getResolution()), 1);
        int reportHeight = Math.max(rowHeightList.getRangeValueFromZero(reportCase.getRowCount()).toPixI(repo.getResolution()), 1);
        ReportHTMLWriterUtils.writeFloatElement(flotIt, reportWidth, reportHeight, centerDiv, 0, 0, repo);
    }

    @Override
    protected ColumnRow getFrozenColumnRow(Report report) {
        if (!(report instanceof ECReport)) {
            return null;
        }
        // Returns null, which selects the plain path, for reports that are not ECReport or that
        // have no page attribute.
        return ((ECReport) report).getReportPageAttr() == null ? null : ((ECReport) report).getReportPageAttr().getFreezeColumnRow();
    }

    @Override
    protected CellHtmlWriter createCellWriter(Repository repo, int reportIndex, Report report) {
        // The last flag is true only for AnalysisRWorkSheet reports.
        return new ViewCellWriter(repo, reportIndex, report.getReportSettings(), report instanceof AnalysisRWorkSheet);
    }

    @Override
    protected void decorateBackgroundTag(Tag backgroundTag) {
        //todo 考虑背景图片!
    }

    @Override
    protected void doElse(CellHtmlWriter cellWriter, Calculator c) {
        ((ViewCellWriter) cellWriter).dealWithAllTreeNodeRelation(c);
    }

    @Override
    protected HTMLWriter getHtmlWriterInstance(PrintWriter writer) {
        // Ignores the PrintWriter argument and returns the shared TreeHTMLWriter instance.
        return TreeHTMLWriter.getInstance();
    }
}
