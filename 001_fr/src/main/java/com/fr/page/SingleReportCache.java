/*
 * Remembers the last page fetched together with its index, plus a separate first RSS page, between
 * calls. clearReportPageCache resets all three together.
 */
package com.fr.page;

/**
 * 小程序打印的页缓存. 页面模块以名字 SingleReportCache 注册它.
 */
public class SingleReportCache implements BaseSingleReportCache {
    /**
     * -1 means no page is cached. setOldReportPage always sets the page and the index together, so
     * they stay matched.
     */
    private int oldIndex = -1;
    private ReportPageProvider oldReportPage;
    private ReportPageProvider firstRSSPage;

    public int getOldIndex() {
        return oldIndex;
    }

    public ReportPageProvider getOldReportPage() {
        return oldReportPage;
    }

    public void setOldReportPage(ReportPageProvider page, int index) {
        this.oldReportPage = page;
        this.oldIndex = index;
    }

    public ReportPageProvider getFirstRSSPage() {
        return firstRSSPage;
    }

    public void setFirstRSSPage(ReportPageProvider page) {
        this.firstRSSPage = page;
    }

    public void clearReportPageCache() {
        oldIndex = -1;
        oldReportPage = null;
        firstRSSPage = null;
    }
}
