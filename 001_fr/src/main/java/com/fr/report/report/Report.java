/*
 * One sheet of a book: it gives access to its book, table data source and cell blocks, tells
 * whether it is cell-based, and holds report settings, page attributes and per-page-type headers
 * and footers.
 */
package com.fr.report.report;

import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.core.ReportHF;
import com.fr.stable.xml.XMLable;
import java.util.Iterator;

/**
 * 报表(一个sheet): 可以是单元格式的报表, 也可以是由多个块组成的聚合报表.
 */
public interface Report extends XMLable {
    FineBook getBook();

    TableDataSource getTableDataSource();

    /**
     * 是否是单元格式报表(ECReport).
     */
    boolean isElementCaseReport();

    /**
     * 报表所有的单元格块(ElementCase).
     */
    Iterator iteratorOfElementCase();

    /**
     * reportPageType selects the page type whose header is returned; setHeader, getFooter and
     * setFooter address slots by the same index.
     */
    ReportHFProvider getHeader(int reportPageType);

    void setHeader(int reportPageType, ReportHF reportHF);

    ReportHFProvider getFooter(int reportPageType);

    void setFooter(int reportPageType, ReportHF reportHF);

    ReportSettingsProvider getReportSettings();

    void setReportSettings(ReportSettingsProvider reportSettings);

    ReportPageAttrProvider getReportPageAttr();

    Object clone() throws CloneNotSupportedException;
}
