/*
 * One paginated page that can print itself through Printable, render to an image or write script
 * for the web page. It is filled by adding clipped pages one at a time. It carries its own page
 * numbering plus a separate Bs current and total pair, paper size and margins as UNIT values, and
 * header and footer lookups that can vary by report page type.
 */
package com.fr.page;

import com.fr.stable.unit.UNIT;
import java.awt.Image;
import java.awt.print.Printable;
import java.io.PrintWriter;

/**
 * 分好的一页: 纸张, 页眉页脚, 以及这一页上的若干块内容.
 */
public interface ReportPageProvider extends PageAttributeGetter, PaperSettingGetter, Printable {
    ClippedPageProvider[] getPages();

    ClippedPageProvider getDefaultPage();

    /**
     * PolyReportPageGenerator calls this once for each clipped piece in a cell, after creating the
     * page.
     */
    void addClippedPage(ClippedPageProvider clippedPage);

    ReportPageProvider deriveResolution(int resolution);

    int getCurrentPageNumber();

    void setCurrentPageNumber(int currentPage);

    int getTotalPages();

    void setTotalPages(int pages);

    int getFirstPage();

    int getBsCurrentPageNumber();

    void setBsCurrentPageNumber(int bsCurrentPageNumber);

    int getBsTotalPageNumber();

    void setBsTotalPageNumber(int bsTotalPageNumber);

    ReportHFProvider getHeader();

    ReportHFProvider getFooter();

    ReportHFProvider getHeader(int reportPageType);

    ReportHFProvider getFooter(int reportPageType);

    UNIT getPaperWidth();

    UNIT getPaperHeight();

    UNIT getMarginTop();

    UNIT getMarginLeft();

    UNIT getMarginBottom();

    UNIT getMarginRight();

    int getContentWidth();

    int getContentHeight();

    int getWebPageWidth();

    int getWebPageHeight();

    int[] getXY();

    Image toImage();

    Image toImage(boolean isPrint, boolean isShowAsImageInWeb);

    void writeScriptForWebPage(PrintWriter writer);

    Object clone() throws CloneNotSupportedException;
}
