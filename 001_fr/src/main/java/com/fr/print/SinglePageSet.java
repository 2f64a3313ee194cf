/*
 * Adapts an array of single-page printables to Pageable. Each page is printed as itself, with a
 * format that PrintUtils.createPageFormat builds from that page's own paper setting.
 */
package com.fr.print;

import com.fr.page.BaseSinglePagePrintable;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * 小程序打印的页: 每页按自己的纸张设置打印.
 */
public class SinglePageSet implements Pageable {
    private BaseSinglePagePrintable[] pages;

    public SinglePageSet(BaseSinglePagePrintable[] pages) {
        this.pages = pages;
    }

    public int getNumberOfPages() {
        return pages.length;
    }

    public PageFormat getPageFormat(int pageIndex) {
        return PrintUtils.createPageFormat(pages[pageIndex].getPaperSetting());
    }

    public Printable getPrintable(int pageIndex) {
        return pages[pageIndex];
    }
}
