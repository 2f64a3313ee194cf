/*
 * Holds a template as two parallel lists, reports and their names, which every add, set and remove
 * changes at the same index, plus parameter, web and export attributes. readStream can decrypt the
 * stream first, then clears the reports and lets readXML route each child tag into reports, table
 * data and attributes. After reading, it gives any frozen column/row captured during the read to
 * reports that have none. mainContent writes the same pieces back out, and clone copies reports
 * and attributes and points each cloned report at the clone. execute picks either a workbook
 * executer from the Actor or a SheetSequenceExecuter.
 */
package com.fr.main.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.base.io.IOFile;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.base.io.XMLReadHelper;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.GeneralUtils;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.core.cal.sheet.SheetSequenceExecuter;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListMap;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.xml.SynchronizedFrozenColumnRow;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 模板工作簿: 有序命名的报表, 数据集, 参数, web 和导出属性. 从模板文件(cpt)读出, 执行得到结果工作簿.
 */
public class WorkBook extends IOFile implements TemplateWorkBook {
    /**
     * Tag name that openTag returns for the workbook's outer element.
     */
    public static final String XML_TAG = "WorkBook";

    /**
     * Reports in sheet order; the entry at index i pairs with the name at index i of nameList, so
     * both lists must be changed together.
     */
    private List reportList = new ArrayList();
    /**
     * Report names, parallel to reportList; duplicate names are not rejected, and
     * removeReport(String) removes only the first match.
     */
    private List nameList = new ArrayList();
    /**
     * Null until set or read; getParameters and apply4Parameters treat null as having no
     * parameter-window parameters.
     */
    private ReportParameterAttr reportParameterAttr;
    private ReportWebAttr reportWebAttr;
    private ReportExportAttr reportExportAttr;

    public WorkBook() {
    }

    /**
     * Adds the report under the generated name sheet1 and binds it to this book.
     */
    public WorkBook(TemplateReport report) {
        addReport(report);
    }

    /**
     * 用顺序执行器执行所有报表, 报表间按引用的先后关系计算.
     * 执行方式可以按需计算且有层式报表时, 顺序执行器不管层式报表, 这时由执行方式的工作簿执行器让各报表自己执行.
     */
    public ResultWorkBook execute(Map parameterMap, Actor actor) {
        // Both conditions are needed: the Actor's own executer is used only when it supports
        // on-demand calculation and at least one WorkSheet has layer report attributes; otherwise
        // every report goes through the sequence executer.
        if (actor.canCalculateOnDemand() && hasLayerReport()) {
            return actor.createWorkBookExecuter(this, parameterMap).execute();
        }
        return new SheetSequenceExecuter(this, parameterMap).execute(actor);
    }

    /**
     * Returns true at the first WorkSheet with non-null layer report attributes; other report
     * types are skipped, and an empty book gives false.
     */
    private boolean hasLayerReport() {
        for (int i = 0; i < reportList.size(); i++) {
            Object report = reportList.get(i);
            if (report instanceof WorkSheet && ((WorkSheet) report).getLayerReportAttr() != null) {
                return true;
            }
        }
        return false;
    }

    public int getReportCount() {
        return reportList.size();
    }

    /**
     * The index is not checked here, so an out-of-range index throws from the list.
     */
    public Report getReport(int index) {
        return (Report) reportList.get(index);
    }

    public TemplateReport getTemplateReport(int index) {
        return (TemplateReport) reportList.get(index);
    }

    /**
     * Returns null instead of throwing when the report at index is not an ECReport.
     */
    public ECReport getElementCaseReport(int index) {
        Report report = getReport(index);
        return report instanceof ECReport ? (ECReport) report : null;
    }

    public WorkSheet getTemplateElementCaseReport(int index) {
        Report report = getReport(index);
        return report instanceof WorkSheet ? (WorkSheet) report : null;
    }

    /**
     * An empty book returns true, since no report fails the ECReport test.
     */
    public boolean isElementCaseBook() {
        for (int i = 0; i < reportList.size(); i++) {
            if (!(reportList.get(i) instanceof ECReport)) {
                return false;
            }
        }
        return true;
    }

    public String getReportName(int index) {
        return (String) nameList.get(index);
    }

    public void setReportName(int index, String name) {
        nameList.set(index, name);
    }

    /**
     * Uses equals through indexOf, so it returns the first matching index, or -1 when the report
     * is absent.
     */
    public int getReportIndex(TemplateReport report) {
        return reportList.indexOf(report);
    }

    /**
     * 未命名的报表按位置取名 sheet1, sheet2...
     */
    public void addReport(TemplateReport report) {
        // The name comes from the current size, so after a removal it can repeat an existing name:
        // with sheet1 and sheet2, removing sheet1 and then adding gives a second sheet2.
        addReport("sheet" + (reportList.size() + 1), report);
    }

    public void addReport(String name, TemplateReport report) {
        // A null report is ignored completely, so no name is added and the two lists stay aligned.
        if (report == null) {
            return;
        }
        // The back-reference is set before the report is stored, so the report can reach its
        // workbook.
        report.setTemplateWorkBook(this);
        reportList.add(report);
        nameList.add(name);
    }

    public void setReport(int index, TemplateReport report) {
        // Keeps the existing name at index; the index must already exist, or getReportName throws.
        setReport(index, getReportName(index), report);
    }

    public void setReport(int index, String name, TemplateReport report) {
        // Replaces the report and the name at the same index, keeping the lists paired; the index
        // must already exist.
        report.setTemplateWorkBook(this);
        reportList.set(index, report);
        nameList.set(index, name);
    }

    public void removeReport(String name) {
        // Only the first report with this name is removed; an unknown name does nothing.
        int index = nameList.indexOf(name);
        if (index >= 0) {
            removeReport(index);
        }
    }

    public void removeReport(int index) {
        // Both lists lose the entry at the same index, which keeps their pairing.
        reportList.remove(index);
        nameList.remove(index);
    }

    public void removeReports() {
        reportList.clear();
        nameList.clear();
    }

    /**
     * 参数界面中的参数, 以及数据集用到而参数界面中没有的参数.
     */
    public Parameter[] getParameters() {
        // Parameters are collected by name in a ListMap and read back by index at the end.
        ListMap parameterMap = new ListMap();
        if (reportParameterAttr != null) {
            Parameter[] parameters = reportParameterAttr.getParameters();
            for (int i = 0; i < parameters.length; i++) {
                parameterMap.put(parameters[i].getName(), parameters[i]);
            }
        }
        // The calculator carries this book as its TableDataSource attribute while each table data
        // reports its parameters.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.class, this);
        Iterator it = getTableDataNameIterator();
        while (it.hasNext()) {
            TableData tableData = getTableData((String) it.next());
            ParameterProvider[] parameters = tableData.getParameters(calculator);
            // A null parameter array from a table data is treated as empty.
            for (int i = 0; parameters != null && i < parameters.length; i++) {
                // A table-data parameter is taken only if it is a Parameter and no parameter with
                // that name is already present, so the parameter window's definition wins over a
                // table data's for the same name.
                if (parameters[i] instanceof Parameter && !parameterMap.containsKey(parameters[i].getName())) {
                    parameterMap.put(parameters[i].getName(), parameters[i]);
                }
            }
        }
        // Copies the values out in index order into an array of exact size.
        Parameter[] result = new Parameter[parameterMap.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Parameter) parameterMap.getByIndex(i);
        }
        return result;
    }

    /**
     * 参数值作为参数界面中同名参数的值.
     */
    public void apply4Parameters(Map parameterMap) {
        // A null attribute or a null map makes this do nothing.
        if (reportParameterAttr == null || parameterMap == null) {
            return;
        }
        Parameter[] parameters = reportParameterAttr.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            // Only names present in the map are updated, and other parameters keep their values; a
            // key mapped to null sets that value to null.
            if (parameterMap.containsKey(parameters[i].getName())) {
                parameters[i].setValue(parameterMap.get(parameters[i].getName()));
            }
        }
    }

    public ReportParameterAttr getReportParameterAttr() {
        return reportParameterAttr;
    }

    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
        this.reportParameterAttr = reportParameterAttr;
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
     * 读模板, 模板可能是加密的.
     */
    public void readStream(InputStream in) throws Exception {
        readStream(in, true);
    }

    /**
     * @param in 模板的输入流
     * @param decode 是否先按模板加密设置解密
     */
    public void readStream(InputStream in, boolean decode) throws Exception {
        // When decode is false, the stream is read as plain XML.
        if (decode) {
            in = XMLEncryptUtils.decodeInputStream(in);
        }
        XMLableReader reader = XMLReadHelper.createXMLableReader(in, "UTF-8");
        // A null reader leaves the book unchanged, because reports are cleared only after this
        // check.
        if (reader == null) {
            return;
        }
        // Only the reports are cleared before reading; table data and attributes stay, so values
        // read from the stream overwrite them or add to them.
        removeReports();
        // 先清掉别处读了没取走的冻结行列
        SynchronizedFrozenColumnRow.getSynchronizedFrozenColumnRow();
        reader.readXMLObject(this);
        reader.close();
        // The value fetched here is the one stored during reading, so this call must come after
        // readXMLObject, and the earlier clearing call must come before it.
        applyWebFrozenColumnRow(SynchronizedFrozenColumnRow.getSynchronizedFrozenColumnRow());
    }

    /**
     * 网页属性中读到的填报冻结行列, 给还没有填报冻结设置的报表.
     */
    private void applyWebFrozenColumnRow(ColumnRow frozen) {
        // A null frozen value skips the loop; a report without settings gets a new ReportSettings
        // so the value has a place to go.
        for (int i = 0; frozen != null && i < getReportCount(); i++) {
            Report report = getReport(i);
            ReportSettingsProvider settings = report.getReportSettings();
            if (settings == null) {
                report.setReportSettings(settings = new ReportSettings());
            }
            // A frozen setting a report already has is never overwritten.
            if (settings.getWriteFrozenColumnRow() == null) {
                settings.setWriteFrozenColumnRow(frozen);
            }
        }
    }

    protected String openTag() {
        return XML_TAG;
    }

    /**
     * Called once for the root's attributes, which sets the XML version, and again for each child
     * node, which is routed by tag name; unknown tags go to readExtra.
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
            readReport(reader);
        } else if ("TableDataMap".equals(tagName)) {
            // Each TableData child is stored under its name attribute; an entry with no name, or
            // one that reads as null, is skipped.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "TableData".equals(reader.getTagName())) {
                        String name = reader.getAttrAsString("name", null);
                        TableData tableData = DataCoreXmlUtils.readXMLTableData(reader);
                        if (name != null && tableData != null) {
                            putTableData(name, tableData);
                        }
                    }
                }
            });
        } else if ("ReportParameterAttr".equals(tagName)) {
            // Each attribute tag replaces whatever attribute was held before, rather than merging
            // with it.
            ReportParameterAttr attr = new ReportParameterAttr();
            reader.readXMLObject(attr);
            setReportParameterAttr(attr);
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
     * 报表节点的 class 属性是报表的类名, 没有时是单元格式报表 WorkSheet.
     * 报表先加入工作簿再读, 因为读的时候要用到所属的工作簿.
     */
    private void readReport(XMLableReader reader) {
        // With no class attribute the report is a WorkSheet; otherwise the class is loaded by name
        // and instantiated. A failed load, instantiation or cast is logged, and the report is
        // skipped with no name entry.
        String className = reader.getAttrAsString("class", null);
        String name = reader.getAttrAsString("name", null);
        TemplateReport report;
        try {
            report = className == null ? new WorkSheet() : (TemplateReport) GeneralUtils.classForName(className).newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return;
        }
        // Without a name, the report gets the positional sheetN name.
        if (name == null) {
            addReport(report);
        } else {
            addReport(name, report);
        }
        reader.readXMLObject(report);
    }

    public void writeXML(XMLPrintWriter writer) {
        mainContent(writer);
    }

    protected void mainContent(XMLPrintWriter writer) {
        // The TableDataMap wrapper is written only when there is at least one table data.
        Iterator it = getTableDataNameIterator();
        if (it.hasNext()) {
            writer.startTAG("TableDataMap");
            while (it.hasNext()) {
                String name = (String) it.next();
                DataCoreXmlUtils.writeXMLTableData(writer, getTableData(name), name);
            }
            writer.end();
        }
        // Write order is table data, web attributes, reports, parameter attributes, then export
        // attributes; null attributes are left out.
        if (reportWebAttr != null) {
            reportWebAttr.writeXML(writer);
        }
        for (int i = 0; i < reportList.size(); i++) {
            // The runtime class name is written so readReport can create the same type again, and
            // the name attribute restores the sheet name.
            writer.startTAG("Report").attr("class", reportList.get(i).getClass().getName()).attr("name", getReportName(i));
            getReport(i).writeXML(writer);
            writer.end();
        }
        if (reportParameterAttr != null) {
            reportParameterAttr.writeXML(writer);
        }
        if (reportExportAttr != null) {
            reportExportAttr.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The lists are replaced with new ones, so adding or removing reports in the clone leaves
        // the original's lists unchanged.
        WorkBook cloned = (WorkBook) super.clone();
        cloned.reportList = new ArrayList();
        cloned.nameList = new ArrayList(nameList);
        for (int i = 0; i < reportList.size(); i++) {
            TemplateReport report = (TemplateReport) getTemplateReport(i).clone();
            // Each cloned report points back to the cloned book, not the original.
            report.setTemplateWorkBook(cloned);
            cloned.reportList.add(report);
        }
        // Each non-null attribute is cloned, so edits to the clone's attributes don't reach the
        // original; null attributes stay null.
        if (reportParameterAttr != null) {
            cloned.reportParameterAttr = (ReportParameterAttr) reportParameterAttr.clone();
        }
        if (reportWebAttr != null) {
            cloned.reportWebAttr = (ReportWebAttr) reportWebAttr.clone();
        }
        if (reportExportAttr != null) {
            cloned.reportExportAttr = (ReportExportAttr) reportExportAttr.clone();
        }
        return cloned;
    }
}
