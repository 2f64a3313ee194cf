/*
 * Wraps a run-time element-case report and forwards most calls to it: headers, footers, settings,
 * the book and result workbook, the two-argument recalculation and the row and column mapping
 * arrays. The three-argument recalculate, element-case iteration and XML reading and writing throw
 * UnsupportedOperationException. isElementCaseReport always reports true, and cloning deep-copies
 * the wrapped report.
 */
package com.fr.report.core;

import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * 代理运行期报表.
 *
 */

public abstract class PackedReport implements ResultECReport {
	private static final long serialVersionUID = -1852168617535607450L;

	/**
	 * All forwarding methods go through this reference; clone is the only place that tests it for
	 * null.
	 */
	protected ResultECReport packee;

    public PackedReport(ResultECReport packee) {
        this.packee = packee;
    }


    /**
     * Returned as the wider ResultReport type.
     */
    public ResultReport getPackee() {
        return packee;
    }

    /** 获得页尾
     */
    public ReportHFProvider getFooter(int reportPageType) {
        return packee.getFooter(reportPageType);
    }


    /** 获得页头
     */
    public ReportHFProvider getHeader(int reportPageType) {
        return packee.getHeader(reportPageType);
    }


    /** 获得报表设置属性
     */
    public ReportSettingsProvider getReportSettings() {
        return packee.getReportSettings();
    }


    /** 获得模板
     */
    public FineBook getBook() {
        return packee.getBook();
    }


    /** 获得运行时工作薄
     * @return 工作薄
     */
    public ResultWorkBook getResultWorkBook() {
        return packee.getResultWorkBook();
    }


    /** 设置页尾
     */
    public void setFooter(int reportPageType, ReportHF reportHF) {
        // Setters change the wrapped report directly, so any other holder of it sees the change
        // too.
        packee.setFooter(reportPageType, reportHF);
    }


    /** 设置页头
     */
    public void setHeader(int reportPageType, ReportHF reportHF) {
        packee.setHeader(reportPageType, reportHF);
    }


    /** 设置报表属性
     */
    public void setReportSettings(ReportSettingsProvider reportSettings) {
        packee.setReportSettings(reportSettings);
    }


    /** 设置运行时工作薄
     * @param book 工作薄
     */
    public void setResultWorkBook(ResultWorkBook book) {
        packee.setResultWorkBook(book);
    }


    /**
     * The wrapped report is recalculated in place; only the variant returning a list is refused
     * below.
     */
    public void recalculate(Report report, Map parameterMap) {
        packee.recalculate(report, parameterMap);
    }

    
    /** 解析表格
     * @return 新的表格
     */
    public List recalculate(Report report, Map parameterMap, boolean recalRF) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    /**
     * 获取行映射数组.
     * @return 行映射数组
     */
    public int[] getRowMappingArray() {
        return packee.getRowMappingArray();
    }


    /**
     * 获取列映射数组.
     * @return 列映射数组
     */
    public int[] getColumnMappingArray() {
        return packee.getColumnMappingArray();
    }


    /**
     * Fixed at true, whatever the wrapped report is.
     */
    public boolean isElementCaseReport() {
        return true;
    }


    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }


    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    /**
     * After the shallow copy, packee is replaced by its own clone, so the copy and the original no
     * longer share the run-time report.
     */
    public Object clone() throws CloneNotSupportedException {
        PackedReport packedReport = (PackedReport) super.clone();
        if (this.packee != null) {
            packedReport.packee = (ResultECReport) packee.clone();
        }
        return packedReport;
    }
}
