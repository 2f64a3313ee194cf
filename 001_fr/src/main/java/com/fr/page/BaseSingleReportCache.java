/*
 * setOldReportPage stores a page with its index, so getOldIndex tells which index getOldReportPage
 * belongs to.
 */
package com.fr.page;

/**
 * 小程序打印时缓存最近取到的一页, 以及提供报表设置的第一页.
 */
public interface BaseSingleReportCache {
    int getOldIndex();

    ReportPageProvider getOldReportPage();

    void setOldReportPage(ReportPageProvider page, int index);

    ReportPageProvider getFirstRSSPage();

    void setFirstRSSPage(ReportPageProvider page);

    void clearReportPageCache();
}
