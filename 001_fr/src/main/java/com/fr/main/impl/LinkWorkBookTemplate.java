/*
 * Stands in for a workbook template stored elsewhere and known only by its path. The first call
 * that needs the template's contents reads the file through the current environment's "reportlets"
 * location into a WorkBook and caches it. The getters, execute and apply4Parameters forward to
 * that cached workbook. The setters and the add, put, remove, rename and clear methods throw
 * UnsupportedOperationException. XML persistence writes and reads only the path, as a "Path"
 * element.
 */
package com.fr.main.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.util.Iterator;
import java.util.Map;

public class LinkWorkBookTemplate implements TemplateWorkBook {
	
    /**
     * Relative path handed to readBean together with "reportlets". It is the only state this class
     * writes to XML.
     */
    private String tplPath;
    /**
     * Holds the loaded workbook, or null while nothing has been loaded yet. Because the field is
     * transient, Java serialization skips it, so a deserialized copy loads the template again on
     * first use.
     */
    private transient TemplateWorkBook realTemplate;

    public LinkWorkBookTemplate() {
        super();
    }

    /**
    * 返回模板的路径
    *
    */
    public String getTemplatePath() {
        return tplPath;
    }

    /**
    * 设置模板的路径
    * @param tplPath 模板的路径
    */
    public void setTemplatePath(String tplPath) {
        this.tplPath = tplPath;
    }

    /**
     * Loads the template at most once: later calls return the cached instance. Changing the path
     * with setTemplatePath after the first load does not replace the cached workbook.
     */
    private TemplateWorkBook createWorkBookTemplate() {
        if (this.realTemplate == null) {
            try {
                WorkBook tpl = new WorkBook();

                tpl.readStream(FRContext.getCurrentEnv().readBean(tplPath, "reportlets"));
                realTemplate = tpl;
            } catch (Exception e) {
            	FRContext.getLogger().error(e.getMessage(), e);
                // On any read or parse failure, the error is logged and an empty WorkBook is
                // cached. Later calls then see an empty template rather than retrying the read or
                // throwing.
                realTemplate = new WorkBook();
            }
        }
        return realTemplate;
    }

    /**
    * 执行模板，返回报表数据模型
    * @param parameterMap 参数
    * @param actor 操作者
    * @return 结果集
    */
    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        // The first execute or getter call is what triggers the file read. A missing path
        // therefore surfaces here as a logged error and an empty result source, not at
        // construction time.
        return this.createWorkBookTemplate().execute(parameterMap, actor);
    }

    /**
    * 返回模板的参数
    * @return 模板的参数
    */
    public Parameter[] getParameters() {
        return this.createWorkBookTemplate().getParameters();
    }

    public void readXML(XMLableReader reader) {

        // Only a child node whose tag is exactly "Path" sets the path. Any other tag is ignored,
        // leaving the path unchanged.
        if (reader.isChildNode() && "Path".equals(reader.getTagName())) {
            setTemplatePath(reader.getElementValue());
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        // A null or blank path writes nothing at all. Reading that XML back leaves tplPath at its
        // default of null.
        if (StringUtils.isNotBlank(this.tplPath)) {
            writer.startTAG("Path").textNode(this.tplPath).end();
        }
    }

    public void clearAllTableData() {
        // Every table-data and report mutator throws like this one, so callers must not expect
        // edits to reach the linked file.
        throw new UnsupportedOperationException();
    }

    public ReportParameterAttr getReportParameterAttr() {
        return this.createWorkBookTemplate().getReportParameterAttr();
    }

    public ReportWebAttr getReportWebAttr() {
        return this.createWorkBookTemplate().getReportWebAttr();
    }

    public TableData getTableData(String name) {
        return this.createWorkBookTemplate().getTableData(name);
    }

    public Iterator getTableDataNameIterator() {
        return this.createWorkBookTemplate().getTableDataNameIterator();
    }

    /**
    *存放tabledata
    *@param name String tabledata名
    *@param innerTableData TableData tabledata
    */
    public void putTableData(String name, TableData innerTableData) {
        throw new UnsupportedOperationException();
    }

    public void removeTableData(String name) {
        throw new UnsupportedOperationException();
    }

    public boolean renameTableData(String oldName, String newName) {
        throw new UnsupportedOperationException();
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        throw new UnsupportedOperationException();
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        throw new UnsupportedOperationException();
    }

    public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy made by Object.clone. The clone shares the same path string and,
        // if it was already loaded, the same cached workbook instance.
        return super.clone();
    }

    public void addReport(TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void addReport(String reportName, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public Report getReport(int index) {
        return this.createWorkBookTemplate().getReport(index);
    }

    public ECReport getElementCaseReport(int index) {
        return this.createWorkBookTemplate().getElementCaseReport(index);
    }

    public WorkSheet getTemplateElementCaseReport(int index) {
        return this.createWorkBookTemplate().getTemplateElementCaseReport(index);
    }

    public boolean isElementCaseBook() {
        return this.createWorkBookTemplate().isElementCaseBook();
    }

    public int getReportCount() {
        return this.createWorkBookTemplate().getReportCount();
    }

    public int getReportIndex(TemplateReport report) {
        return this.createWorkBookTemplate().getReportIndex(report);
    }

    public String getReportName(int index) {
        return this.createWorkBookTemplate().getReportName(index);
    }

    public void removeReport(String reportName) {
        throw new UnsupportedOperationException();
    }

    public void removeReport(int index) {
        throw new UnsupportedOperationException();
    }

    public void removeReports() {
        throw new UnsupportedOperationException();
    }

    public void setReport(int index, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void setReport(int index, String reportName, TemplateReport report) {
        throw new UnsupportedOperationException();
    }

    public void setReportName(int index, String reportName) {
        throw new UnsupportedOperationException();
    }

    public ReportExportAttr getReportExportAttr() {
        return this.createWorkBookTemplate().getReportExportAttr();
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        throw new UnsupportedOperationException();
    }

    public TemplateReport getTemplateReport(int index) {
        return this.createWorkBookTemplate().getTemplateReport(index);
    }

    /**
     * Applies the parameters to the loaded workbook, loading it first if needed. Because the
     * workbook is cached, the effect persists for later execute calls on this instance.
     */
    public void apply4Parameters(Map parameterMap) {
        this.createWorkBookTemplate().apply4Parameters(parameterMap);
    }
}
