/*
 * Interface for a book of indexed, named reports that is also a table data source and can be
 * written as XML; a report and its name are reached by the same index, and export and web
 * attributes belong to the whole book.
 */
package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.io.attr.ReportExportAttr;
import com.fr.report.report.Report;
import com.fr.stable.xml.XMLable;
import com.fr.web.attr.ReportWebAttr;

/**
 * 工作簿: 由若干命名的报表(sheet)组成, 同时是其中报表的数据源.
 */
public interface FineBook extends TableDataSource, XMLable {
    int getReportCount();

    Report getReport(int index);

    String getReportName(int index);

    void setReportName(int index, String name);

    /**
     * 是否所有的报表都是单元格式报表.
     */
    boolean isElementCaseBook();

    ReportExportAttr getReportExportAttr();

    void setReportExportAttr(ReportExportAttr reportExportAttr);

    ReportWebAttr getReportWebAttr();

    void setReportWebAttr(ReportWebAttr reportWebAttr);

    Object clone() throws CloneNotSupportedException;
}
