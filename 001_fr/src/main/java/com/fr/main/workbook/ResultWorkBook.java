/*
 * Interface for an executed book: results are read as ResultReport by index, the execution
 * parameters are kept, pages are generated from a list of paper settings, and the XML version can
 * be set and read.
 */
package com.fr.main.workbook;

import com.fr.main.FineBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.xml.XMLVersion;
import java.util.List;
import java.util.Map;

/**
 * 计算后的结果工作簿.
 */
public interface ResultWorkBook extends FineBook {
    ResultReport getResultReport(int index);

    int getReportIndex(Report report);

    /**
     * 执行时所用的参数.
     */
    Map getExecuteParameters();

    /**
     * 按每个报表的纸张设置分页.
     */
    PageSetChainProvider generateReportPageSet(List paperSettingList);

    void setXMLVersion(XMLVersion xmlVersion);

    XMLVersion getXmlVersion();
}
