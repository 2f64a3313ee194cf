/*
 * Converts report pages and single-page printables to XML and back for printing. Pages are rebuilt
 * from an XML string, while printables are rebuilt from an input stream.
 */
package com.fr.page;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 打印时页面与 XML 的互相转换.
 */
public interface PageXmlProvider {
    /**
     * 写出一页. readReportSettings 为 false 时不写报表设置和页眉页脚.
     */
    void xmlizable(ReportPageProvider page, OutputStream out, boolean readReportSettings) throws Exception;

    ReportPageProvider deXmlizable(String xml) throws Exception;

    /**
     * 写出每页的纸张设置.
     */
    void xmlizable4SinglePage(BaseSinglePagePrintable[] pages, OutputStream out) throws Exception;

    BaseSinglePagePrintable[] deXmlizable4SinglePage(InputStream in) throws Exception;
}
