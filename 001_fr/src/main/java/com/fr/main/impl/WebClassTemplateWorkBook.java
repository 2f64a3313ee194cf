package com.fr.main.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.util.Iterator;
import java.util.Map;

/**
 * Wraps tpl and forwards every call to it, including mutators, so changes made here reach the
 * wrapped workbook. Only execute adds behaviour, and XML reading and writing are unsupported.
 */
public class WebClassTemplateWorkBook implements TemplateWorkBook {

    private TemplateWorkBook tpl;
    private String classPath;

    /**
     * Neither argument is checked. A null tpl fails on the first forwarded call, not here.
     */
    public WebClassTemplateWorkBook(String classPath, TemplateWorkBook tpl) {
        this.classPath = classPath;
        this.tpl = tpl;

    }

    /**
    * 添加Report
    * @param report Report
    */
    public void addReport(TemplateReport report) {
        this.tpl.addReport(report);
    }

    /**
    * 添加Report
    * @param reportName String
    * @param report Report
    */
    public void addReport(String reportName, TemplateReport report) {
        this.tpl.addReport(reportName, report);
    }

    /**
    * 设置参数
    * @param parameterMap Map
    */
    public void apply4Parameters(Map parameterMap) {
        this.tpl.apply4Parameters(parameterMap);
    }

    /**
    * 执行计算. 要用此Map对实现参数进行计算.
    * @param parameterMap Map
    * @return ResultWorkBook
    */
    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        // Unlike every other method, this does not call tpl directly. tpl and classPath are passed
        // together to LogUtils, and this is the only place classPath is read.
        return LogUtils.executeAndLogRecord(tpl, this.classPath, parameterMap, actor);

    }

    /**
    * 得到模板的参数
    * @return Parameter[]
    */
    public Parameter[] getParameters() {

        return this.tpl.getParameters();
    }

    /**
    * 获取报表索引
    * @param report TemplateReport
    * @return int
    */
    public int getReportIndex(TemplateReport report) {
        return this.tpl.getReportIndex(report);
    }

    /**
    * 获取参数设置
    * @return ReportParameterAttr
    */
    public ReportParameterAttr getReportParameterAttr() {
        return this.tpl.getReportParameterAttr();
    }

    /**
    * 获取报表模板
    * @param index int
    * @return TemplateReport
    */
    public TemplateReport getTemplateReport(int index) {
        return this.tpl.getTemplateReport(index);
    }

    /**
    * 设置报表
    * @param index int
    * @param report TemplateReport
    */
    public void setReport(int index, TemplateReport report) {
        // Writes through to the wrapped workbook, so anyone else holding tpl sees the replaced
        // report.
        this.tpl.setReport(index, report);
    }

    /**
    * 设置报表
    * @param index int
    * @param reportName String
    * @param report TemplateReport
    */
    public void setReport(int index, String reportName, TemplateReport report) {
        this.tpl.setReport(index, reportName, report);
    }

    /**
    * 设置参数
    * @param reportParameterAttr ReportParameterAttr
    */
    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.tpl.setReportParameterAttr(reportParameterAttr);
    }

    /**
    * 获取报表
    * @param index int
    * @return Report
    */
    public Report getReport(int index) {
        return this.tpl.getReport(index);
    }

    /**
    *   获取报表数量
    * @return int
    */
    public int getReportCount() {
        return this.tpl.getReportCount();
    }

    /**
    * 返回
    * @param index int
    * @return ECReport
    */
    public ECReport getElementCaseReport(int index) {
        return this.tpl.getElementCaseReport(index);
    }

    public WorkSheet getTemplateElementCaseReport(int index) {
        return this.tpl.getTemplateElementCaseReport(index);
    }

    /**
    * 返回是否为格子报表
    * @return boolean
    */
    public boolean isElementCaseBook() {
        return this.tpl.isElementCaseBook();
    }

    /**
    * 模板导出属性
    * @return ReportExportAttr
    */
    public ReportExportAttr getReportExportAttr() {
        return this.tpl.getReportExportAttr();
    }

    /**
    * 获取报表名字
    * @param index int
    * @return String
    */
    public String getReportName(int index) {
        return this.tpl.getReportName(index);
    }

    /**
    * 模板web属性。
    * @return ReportWebAttr
    */
    public ReportWebAttr getReportWebAttr() {
        return this.tpl.getReportWebAttr();
    }

    /**
    * 删除Report
    * @param reportName String
    */
    public void removeReport(String reportName) {
        this.tpl.removeReport(reportName);
    }

    /**
    * 删除Report
    * @param index int
    */
    public void removeReport(int index) {
        this.tpl.removeReport(index);
    }

    /**
    * 删除所有Reports
    */
    public void removeReports() {
        // Removes every report from the wrapped workbook itself, not only from this view.
        this.tpl.removeReports();
    }

    /**
    * 设置导出属性
    * @param reportExportAttr ReportExportAttr
    */
    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.tpl.setReportExportAttr(reportExportAttr);
    }

    /**
    * 设置Report名
    * @param index int
    * @param reportName String
    */
    public void setReportName(int index, String reportName) {
        this.tpl.setReportName(index, reportName);
    }

    /**
    * 设置webAttr
    * @param reportWebAttr ReportWebAttr
    */
    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.tpl.setReportWebAttr(reportWebAttr);
    }

    /**
    * 清空所有的Table数据
    */
    public void clearAllTableData() {
        // Clears table data on the shared tpl; other holders of that workbook lose it too.
        this.tpl.clearAllTableData();
    }

    /**
    * 获取tabledata
    * @param tableDataName String
    * @return TableData
    */
    public TableData getTableData(String tableDataName) {
        return this.tpl.getTableData(tableDataName);
    }

    /**
    * 返回tabledatas
    * @return Iterator
    */
    public Iterator getTableDataNameIterator() {
        return this.tpl.getTableDataNameIterator();
    }

    /**
    * 存放tabledata
    * @param tableDataName String
    * @param tableData TableData
    */
    public void putTableData(String tableDataName, TableData tableData) {
        // Stored in tpl, so a following getTableData with the same name returns whatever tpl keeps
        // for it.
        this.tpl.putTableData(tableDataName, tableData);
    }

    /**
    * 移除
    * @param tableDataName String
    */
    public void removeTableData(String tableDataName) {
        this.tpl.removeTableData(tableDataName);
    }

    /**
    * 重命名
    * @param oldName String
    * @param newName String
    * @return boolean
    */
    public boolean renameTableData(String oldName, String newName) {
        return this.tpl.renameTableData(oldName, newName);
    }

    /**
    * 读取XML
    * @param reader XMLableReader
    */
    public void readXML(XMLableReader reader) {
        // This wrapper cannot be restored from XML; only the wrapped workbook carries content.
        throw new UnsupportedOperationException();

    }

    /**
    * 写成XML
    * @param writer XMLPrintWriter
    */
    public void writeXML(XMLPrintWriter writer) {
        // Writing is unsupported as well, so a template of this type cannot be saved as XML.
        throw new UnsupportedOperationException();
    }

    /**
    * super
    * @return Object
    * @throws CloneNotSupportedException
    */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow. The copy shares tpl and classPath, so mutations through either
        // instance change the same wrapped workbook.
        return super.clone();
    }

}
