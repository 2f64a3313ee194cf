/*
 * Base for result books: parallel lists of reports and names, the parameter map used in execution,
 * web and export attributes, and a page-numbering flag. Subclasses add reports through addReport
 * and supply the open tag and the main XML content. readXML rebuilds reports from the class names
 * found in the XML. generateReportPageSet pairs report i with paper setting i and chains the page
 * sets, and writeReports serves both full output and result-only output.
 */
package com.fr.main.workbook;

import com.fr.base.FRContext;
import com.fr.base.io.IOFile;
import com.fr.general.GeneralUtils;
import com.fr.io.attr.ReportExportAttr;
import com.fr.page.PageSetChain;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结果工作簿的公共实现: 有序命名的结果报表, 执行参数, 以及从模板带来的数据集, web 和导出属性.
 */
public abstract class AbstractResWorkBook extends IOFile implements ResultWorkBook {
    /**
     * The report at index i pairs with the name at index i of nameList; addReport and clone keep
     * the two aligned.
     */
    private List reportList = new ArrayList();
    private List nameList = new ArrayList();
    /**
     * Stored as passed in, not copied, so later changes to the caller's map show through
     * getExecuteParameters; clone takes a HashMap copy.
     */
    private Map executeParameters;
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;
    /**
     * 多个模板合成一个结果时, 页码是否接着前面的页往下数.
     */
    private boolean cumulatePageNumber = true;

    public AbstractResWorkBook(Map executeParameters) {
        this.executeParameters = executeParameters;
    }

    /**
     * A null report is skipped by addReport, which leaves the book empty.
     */
    public AbstractResWorkBook(Report report, Map executeParameters) {
        this(executeParameters);
        addReport("sheet1", report);
    }

    protected void addReport(String name, Report report) {
        if (report == null) {
            return;
        }
        // Only ResultReport instances get the back-reference; other Report types are stored
        // without it.
        if (report instanceof ResultReport) {
            ((ResultReport) report).setResultWorkBook(this);
        }
        reportList.add(report);
        nameList.add(name);
    }

    public int getReportCount() {
        return reportList.size();
    }

    public Report getReport(int index) {
        return (Report) reportList.get(index);
    }

    public ResultReport getResultReport(int index) {
        return (ResultReport) reportList.get(index);
    }

    /**
     * Compares by identity rather than equals, so an equal but separate report gives -1.
     */
    public int getReportIndex(Report report) {
        for (int i = 0; i < reportList.size(); i++) {
            if (reportList.get(i) == report) {
                return i;
            }
        }
        return -1;
    }

    public String getReportName(int index) {
        return (String) nameList.get(index);
    }

    public void setReportName(int index, String name) {
        nameList.set(index, name);
    }

    /**
     * Asks each report whether it is an element-case report; an empty book returns true.
     */
    public boolean isElementCaseBook() {
        for (int i = 0; i < reportList.size(); i++) {
            if (!((Report) reportList.get(i)).isElementCaseReport()) {
                return false;
            }
        }
        return true;
    }

    public Map getExecuteParameters() {
        return executeParameters;
    }

    public boolean isCumulatePageNumber() {
        return cumulatePageNumber;
    }

    public void setCumulatePageNumber(boolean cumulatePageNumber) {
        this.cumulatePageNumber = cumulatePageNumber;
    }

    public void setXMLVersion(XMLVersion xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    public ReportWebAttr getReportWebAttr() {
        return reportWebAttr;
    }

    public void setReportWebAttr(ReportWebAttr reportWebAttr) {
        this.reportWebAttr = reportWebAttr;
    }

    public ReportExportAttr getReportExportAttr() {
        return reportExportAttr;
    }

    public void setReportExportAttr(ReportExportAttr reportExportAttr) {
        this.reportExportAttr = reportExportAttr;
    }

    /**
     * 第 i 个报表按第 i 个纸张设置分页(没有时用报表自己的纸张设置), 再把各报表的页连起来.
     */
    public PageSetChainProvider generateReportPageSet(List paperSettingList) {
        // One page set per report; the array length follows getReportCount, not the size of
        // paperSettingList.
        PageSetProvider[] pageSets = new PageSetProvider[getReportCount()];
        for (int i = 0; i < pageSets.length; i++) {
            // A null list, a shorter list or a null entry all fall back to the report's own paper
            // setting: with three reports and a list of one, reports 1 and 2 use their own
            // settings.
            PaperSettingProvider paperSetting = paperSettingList != null && i < paperSettingList.size()
                    ? (PaperSettingProvider) paperSettingList.get(i) : null;
            if (paperSetting == null) {
                paperSetting = ReportUtils.getReportSettings(getReport(i)).getPaperSetting();
            }
            // getResultReport casts, so every report in the book must be a ResultReport here.
            pageSets[i] = getResultReport(i).generateReportPageSet(paperSetting);
        }
        // The cumulatePageNumber flag is passed to the chain unchanged.
        return new PageSetChain(pageSets, cumulatePageNumber);
    }

    /**
     * 第 index 个报表, 不是格子报表时为 null.
     */
    public ECReport getElementCaseReport(int index) {
        Report report = getReport(index);
        return report instanceof ECReport ? (ECReport) report : null;
    }

    public abstract String openTag();

    /**
     * 写出工作簿的内容(不含外层标签).
     */
    public abstract void mainContentWriteXML(XMLPrintWriter writer);

    /**
     * Sends IOFile's main-content hook to the subclass's mainContentWriteXML.
     */
    protected void mainContent(XMLPrintWriter writer) {
        mainContentWriteXML(writer);
    }

    /**
     * 报表节点 Report 的 class 属性是报表类名, name 属性是报表名.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.xmlVersion = reader.getXMLVersion();
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Report".equals(tagName)) {
            String className = reader.getAttrAsString("class", null);
            // Unlike WorkBook, a Report element without a class attribute is skipped instead of
            // defaulting to a type.
            if (className == null) {
                return;
            }
            try {
                Report report = (Report) GeneralUtils.classForName(className).newInstance();
                // A missing name defaults to sheetN from the current count, so the first unnamed
                // report becomes sheet1. The report is added before it is read, so if
                // readXMLObject fails, the failure is logged and the report stays in the book.
                addReport(reader.getAttrAsString("name", "sheet" + (getReportCount() + 1)), report);
                reader.readXMLObject(report);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else if ("ReportWebAttr".equals(tagName)) {
            ReportWebAttr attr = new ReportWebAttr();
            reader.readXMLObject(attr);
            setReportWebAttr(attr);
        } else if ("ReportExportAttr".equals(tagName)) {
            ReportExportAttr attr = new ReportExportAttr();
            reader.readXMLObject(attr);
            setReportExportAttr(attr);
        } else {
            readExtra(reader);
        }
    }

    /**
     * Full output: each report writes its complete XML.
     */
    public void writeXML(XMLPrintWriter writer) {
        writeReports(writer, false);
    }

    /**
     * 只写出报表的结果内容(单元格式报表的格子, 行高列宽等).
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        writeReports(writer, true);
    }

    /**
     * Writes the web attributes, then each report wrapped in a Report tag carrying its class and
     * name, then the export attributes, all without an outer tag.
     */
    private void writeReports(XMLPrintWriter writer, boolean common) {
        if (reportWebAttr != null) {
            reportWebAttr.writeXML(writer);
        }
        for (int i = 0; i < reportList.size(); i++) {
            Report report = getReport(i);
            writer.startTAG("Report").attr("class", report.getClass().getName()).attr("name", getReportName(i));
            // In result-only mode only ElementCase reports switch to writeCommonXML; other reports
            // write their full XML in both modes.
            if (common && report instanceof ElementCase) {
                ((ElementCase) report).writeCommonXML(writer);
            } else {
                report.writeXML(writer);
            }
            writer.end();
        }
        if (reportExportAttr != null) {
            reportExportAttr.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractResWorkBook cloned = (AbstractResWorkBook) super.clone();
        // New lists make the clone's membership independent, and each cloned ResultReport is bound
        // to the cloned book.
        cloned.reportList = new ArrayList(reportList.size());
        cloned.nameList = new ArrayList(nameList);
        for (int i = 0; i < reportList.size(); i++) {
            Report report = (Report) getReport(i).clone();
            if (report instanceof ResultReport) {
                ((ResultReport) report).setResultWorkBook(cloned);
            }
            cloned.reportList.add(report);
        }
        // The parameter map is copied into a new HashMap that shares the original's keys and
        // values.
        if (executeParameters != null) {
            cloned.executeParameters = new HashMap(executeParameters);
        }
        return cloned;
    }
}
