package com.fr.fs.web;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.main.workbook.FormWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class FSOutputArrayWorkBook implements TemplateWorkBook{
    String[] paths;

    public FSOutputArrayWorkBook(String[] paths) {
        this.paths = paths;
    }

    /**
     * 执行
     * @param parameterMap      参数map
     * @param actor             执行器
     * @return                  返回结果
     */
    public PageWorkBook execute(Map parameterMap, Actor actor) {
        PageRWorkBook fsRWB = new PageRWorkBook(parameterMap);

        for (int i = 0; i < paths.length; i ++) {
            FileInputStream fsIn = null;
            try {
                File fsFile = new File(CodeUtils.decodeText(paths[i]));
                PageRWorkBook addResult = new PageRWorkBook();
                fsIn = new FileInputStream(fsFile);
                addResult.readStream(fsIn);

                for (int j = 0; j < addResult.getReportCount(); j++) {
                    fsRWB.addReport(paths[i] + j, addResult.getPageReport(j));
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } finally {
                if (fsIn != null) {
                    try {
                        fsIn.close();
                    } catch (IOException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }

        return fsRWB;
    }

    /**
     * 克隆
     * @return                  克隆结果
     *
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

    /**
     * 获得报表的名字
     * @param index             索引
     * @return                  报表名字
     */
    public String getReportName(int index) {

        throw new UnsupportedOperationException();
    }

    /**
     * 设置报表的名字
     * @param index             索引
     * @param reportName        报表名字
     */
    public void setReportName(int index, String reportName) {

        throw new UnsupportedOperationException();
    }

    /**
     * 移除某个名字的报表
     * @param reportName        报表的名字
     */
    public void removeReport(String reportName) {

        throw new UnsupportedOperationException();
    }

    /**
     * 移除某个索引的报表
     * @param index             索引
     */
    public void removeReport(int index) {

        throw new UnsupportedOperationException();
    }

    /**
     * 移除所有表格
     */
    public void removeReports() {

        throw new UnsupportedOperationException();
    }

    /**
     * 获得某个报表
     * @param index             索引
     * @return                  报表
     */
    public Report getReport(int index) {

        throw new UnsupportedOperationException();
    }

    /**
     * 报表的个数
     * @return                  个数
     */
    public int getReportCount() {

        return 0;
    }

    /**
     * 获得网络属性
     * @return                  网络属性
     */
    public ReportWebAttr getReportWebAttr() {

        throw new UnsupportedOperationException();
    }

    /**
     * 设置网络属性
     * @param reportWebAttr     网络属性
     */
    public void setReportWebAttr(ReportWebAttr reportWebAttr) {

        throw new UnsupportedOperationException();
    }

    /**
     * 获得报表的导出属性
     * @return                  导出属性
     */
    public ReportExportAttr getReportExportAttr() {

        throw new UnsupportedOperationException();
    }

    /**
     * 设置报表的导出属性
     * @param reportExportAttr  导出属性
     */
    public void setReportExportAttr(ReportExportAttr reportExportAttr) {

        throw new UnsupportedOperationException();
    }

    /**
     * 返回数据列名字的迭代器
     * @return                  迭代器
     */
    public Iterator getTableDataNameIterator() {

        throw new UnsupportedOperationException();
    }

    /**
     * 获得数据列
     * @param name              名字
     * @return                  数据列
     */
    public TableData getTableData(String name) {

        throw new UnsupportedOperationException();
    }

    /**
     * 将数据列的名字和数据列存起来
     * @param name              名字
     * @param innerTableData    数据列
     */
    public void putTableData(String name, TableData innerTableData) {

        throw new UnsupportedOperationException();
    }

    /**
     * 改变数据列的名字
     * @param oldName           老的名字
     * @param newName           新的名字
     * @return                  成功否
     */
    public boolean renameTableData(String oldName, String newName) {

        throw new UnsupportedOperationException();
    }

    /**
     * 移除数据列
     * @param name              数据列
     */
    public void removeTableData(String name) {

        throw new UnsupportedOperationException();
    }

    /**
     * 清除所有的数据列
     */
    public void clearAllTableData() {

        throw new UnsupportedOperationException();
    }

    /**
     * 读XML
     * @param reader            XMLableReader
     */
    public void readXML(XMLableReader reader) {

        throw new UnsupportedOperationException();
    }

    /**
     * 写入XML
     * @param writer            XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {

        throw new UnsupportedOperationException();
    }

    /**
     * 添加浏览表
     * @param report            浏览表
     */
    public void addReport(TemplateReport report) {

        throw new UnsupportedOperationException();
    }

    /**
     * 加入table
     * @param reportName        table名字
     * @param report            table
     */
    public void addReport(String reportName, TemplateReport report) {

        throw new UnsupportedOperationException();
    }

    /**
     * 指定位置设置
     * @param index             编号
     * @param report            报表
     */
    public void setReport(int index, TemplateReport report) {

        throw new UnsupportedOperationException();
    }

    /**
     * 设置
     * @param index             索引
     * @param reportName        名字
     * @param report            报表
     */
    public void setReport(int index, String reportName, TemplateReport report) {

        throw new UnsupportedOperationException();
    }

    /**
     * 获得模板表
     * @param index             索引
     * @return                  模板表
     */
    public TemplateReport getTemplateReport(int index) {

        throw new UnsupportedOperationException();
    }

    /**
     * 获得报表的索引
     * @param report            报表
     * @return                  索引
     */
    public int getReportIndex(TemplateReport report) {

        throw new UnsupportedOperationException();
    }

    /**
     * 应用参数
     * @param parameterMap      复写的参数
     */
    public void apply4Parameters(Map parameterMap) {

        throw new UnsupportedOperationException();
    }

    /**
     * 填报
     * @param parameterMap      写入参数
     * @return                  填报结果
     */
    public WriteWorkBook execute4Write(Map parameterMap) {

        throw new UnsupportedOperationException();
    }

    /**
     * 表单
     * @param parameterMap      入参数
     * @return                  返回结果
     */
    public FormWorkBook execute4Form(Map parameterMap) {

        throw new UnsupportedOperationException();
    }

    /**
     * 分析
     * @param parameterMap      参数map
     * @return                  分析结果
     */
    public AnalyWorkBook execute4Analysis(Map parameterMap) {

        throw new UnsupportedOperationException();
    }

    /**
     * 编辑
     * @param parameterMap      参数map
     * @return                  编辑结果
     */
    public AnalyWorkBook execute4Edit(Map parameterMap) {

        throw new UnsupportedOperationException();
    }

    /**
     * 获得参数
     * @return                  获得参数
     */
    public Parameter[] getParameters() {

        throw new UnsupportedOperationException();
    }

    /**
     * 获得报表的参数属性
     * @return                  获得参数属性
     */
    public ReportParameterAttr getReportParameterAttr() {

        throw new UnsupportedOperationException();
    }

    /**
     * 设置报表的参数属性
     * @param reportParameterAttr  参数属性
     */
    public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {

        throw new UnsupportedOperationException();
    }

    /**
     * 取得元胞表
     * @param index             编号
     * @return                  元胞表
     */
    public WorkSheet getTemplateElementCaseReport(int index) {

        throw new UnsupportedOperationException();
    }

    /**
     * 获得元胞表
     * @param index             编号
     * @return                  元胞表
     */
    public ECReport getElementCaseReport(int index) {

        throw new UnsupportedOperationException();
    }

    /**
     * 是否元胞表
     * @return                  true or false
     */
    public boolean isElementCaseBook() {

        return false;
    }
}
