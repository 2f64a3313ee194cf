/*
 * Renders the analysis area of one report from a session as an HTML fragment written straight to
 * the response. readAnalysisContent picks the report by the reportIndex parameter, optionally
 * recalculates it, and passes it to writeReportPane. writeReportPane builds a sheet-container div
 * and fills it with either frozen content plus float elements or the plain table. It then runs
 * doElse and miscellaneous, and only after that serializes the div. Subclasses can swap the HTML
 * writer, cell writer, freeze lookup and post-processing through the protected hooks, and
 * supportAnalysis is static state set once when the class loads.
 */
package com.fr.adhoc.web.core.service;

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
import com.fr.web.core.service.DataAction;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AdhocAction extends DataAction {

    /**
     * Starts true and turns false only when the decoded bytes parse as JSON and their DEADLINE
     * value is not later than the current time in milliseconds; if decoding or parsing fails, it
     * stays true.
     */
    protected static boolean supportAnalysis;

    static {
        supportAnalysis = true;
        byte[] bytes = StableUtils.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            StableUtils.decode(bytes, out);
        } catch (Exception ignore) {
        }
        try {
            JSONObject jo = new JSONObject(new String(out.toByteArray(), "UTF-8"));
            supportAnalysis = (jo.getLong("DEADLINE") > Calendar.getInstance().getTimeInMillis());
        } catch (Exception ignore) {

        }
    }

    /**
     * 
     * 只提供分析功能，所以只读取分析区域的内容。
     * 
     */
    protected void readAnalysisContent(HttpServletRequest req,
            HttpServletResponse res, ReportSession sessionIDInfor)
            throws IOException {
        //得到是哪个报表
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        // The shown report must be an AnalyReport; any other type raises ClassCastException here.
        AnalyReport report = (AnalyReport)sessionIDInfor.getReport2Show(reportIndex);
        // Recalculation runs only when recal is exactly true, using the session's execution
        // parameters, so the rendered cells reflect those values.
        if ("true".equals(req.getParameter("recal"))) {
        	report.recalculate(null, ((SessionIDInfor)sessionIDInfor).getParameterMap4Execute());
        }
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        //写报表
        writeReportPane(writer, report, reportIndex, new ReportRepositoryDeal(req, (SessionIDInfor)sessionIDInfor,96));
        // Flushing before closing makes sure the whole fragment reaches the response.
        writer.flush();
        writer.close();
    }

    /**
     * 写报表区域
     *
     * @param writer
     *      writer
     * @param report
     *      报表类
     * @param reportIndex
     *      报表索引
     * @param repo
     *      储藏器
     */
    protected void writeReportPane(PrintWriter writer, AnalyReport report, int reportIndex, Repository repo) {
    	// The calculator carries the report under Report.class and is used only later by doElse,
    	// after all cells have been written.
    	Calculator c = Calculator.createCalculator();
    	c.setAttribute(Report.class, report);
    	//报表Div
    	Tag sheet_container_tag = new Tag("div");
        sheet_container_tag.cls("sheet-container");
        
        HTMLWriter htmlWriter = getHtmlWriterInstance(writer);
        
        //获取冻结单元格
        ColumnRow cr = getFrozenColumnRow(report);
        
        // The cell writer is created before the freeze branch because both the frozen path and the
        // plain table path write cells through it.
        CellHtmlWriter cellWriter = createCellWriter(repo, reportIndex, report);
        
        //区分冻结  浮动元素
        if(cr != null) {
        	WebReportCase reportCase = new WebElementReportCase((ElementCase)report, repo);
        	htmlWriter.writeFrozenContent(sheet_container_tag, reportCase, cr, reportIndex, cellWriter, repo);
        	//写浮动元素
        	writeFloatElement(reportCase, repo, sheet_container_tag);
        } else {
	        report.writeHtml(sheet_container_tag, htmlWriter, cellWriter, reportIndex, repo); //写表格
        }
        //独有的一些方法
        doElse(cellWriter,c);
        //杂项处理
        miscellaneous(sheet_container_tag, repo);

        // All content and miscellaneous handling are added to the tag first, so this single write
        // sends the complete div.
        sheet_container_tag.writeHtml(writer); //写div
    }

    /**
     * 按报表的像素宽高写出浮动元素
     * @param reportCase 报表
     * @param repo 储藏器
     * @param centerDiv 写入的div
     */
    protected void writeFloatElement(WebReportCase reportCase, Repository repo, Tag centerDiv) {
        Iterator flotIt = reportCase.floatIterator();
        DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(reportCase);
        DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(reportCase);
        // Total width in pixels at the repository resolution, raised to at least 1 so an empty
        // case still has a positive size; for example, zero columns measure 0, which becomes 1.
        int reportWidth = Math.max(columnWidthList.getRangeValueFromZero(reportCase.getColumnCount()).toPixI(repo.getResolution()), 1);
        int reportHeight = Math.max(rowHeightList.getRangeValueFromZero(reportCase.getRowCount()).toPixI(repo.getResolution()), 1);
        ReportHTMLWriterUtils.writeFloatElement(flotIt, reportWidth, reportHeight, centerDiv, 0, 0, repo);
    }
    
    /**
     * 获取冻结单元格，默认为null 即没有冻结
     * @param report 报表
     * @return 冻结单元格信息
     */
    protected ColumnRow getFrozenColumnRow(Report report) {
        // Non-ECReport reports, and ECReports without page attributes, have no freeze position, so
        // writeReportPane takes the plain table path.
        if(!(report instanceof ECReport)){
            return null;
        }
        return ((ECReport)report).getReportPageAttr() == null ? null : ((ECReport)report).getReportPageAttr().getFreezeColumnRow();
    }

    
    protected CellHtmlWriter createCellWriter(Repository repo, int reportIndex, Report report) {
    	// The last argument tells the cell writer whether the report is an AnalysisRWorkSheet.
    	return new ViewCellWriter(repo, reportIndex, report.getReportSettings(),report instanceof AnalysisRWorkSheet);
    }
    
    protected void decorateBackgroundTag(Tag backgroundTag){}
    
    /**
     * This cast ties the default to the ViewCellWriter from createCellWriter, so a subclass that
     * overrides one of the two must keep them compatible.
     */
    protected void doElse(CellHtmlWriter cellWriter, Calculator c) {
    	((ViewCellWriter)cellWriter).dealWithAllTreeNodeRelation(c);
    }
    
    protected HTMLWriter getHtmlWriterInstance(PrintWriter writer) {
    	// Returns the shared TreeHTMLWriter instance; the given PrintWriter is not used to build
    	// it.
    	return TreeHTMLWriter.getInstance();
    }
}
