/*
 * Joins several page sets into one sequence. getPage walks the sets while keeping an offset of the
 * pages before each one. A predictable set is asked only when the index falls inside it; an
 * unpredictable set is always asked, and a null answer moves on to the next set. With
 * cumulatePageNumber set, the page found gets a number and total across the whole chain; the total
 * is -1 when any set is unpredictable. traverse4Export builds a new chain from each set's export
 * traversal and keeps the flag.
 */
package com.fr.page;

import com.fr.cache.list.IntList;

/**
 * 把工作簿中每个报表的分页按顺序连起来. 取页时给页标上它在整个工作簿中的页码和总页数.
 */
public class PageSetChain implements PageSetChainProvider {
    private PageSetProvider[] pageSets;
    private boolean cumulatePageNumber;

    public PageSetChain(PageSetProvider[] pageSets, boolean cumulatePageNumber) {
        this.pageSets = pageSets;
        this.cumulatePageNumber = cumulatePageNumber;
    }

    public PageSetProvider getReportPageSet(int reportIndex) {
        return pageSets[reportIndex];
    }

    /**
     * For example, with sets of sizes 3 and 4, index 5 is past the first set. The offset becomes
     * 3, the second set returns its page 2, and that page is numbered 6 of 7.
     */
    public ReportPageProvider getPage(int index) {
        int offset = 0;
        for (int i = 0; i < pageSets.length; i++) {
            PageSetProvider pageSet = pageSets[i];
            ReportPageProvider page = null;
            if (pageSet.isSizePredictable()) {
                if (index - offset < pageSet.size()) {
                    page = pageSet.getPage(index - offset);
                }
            } else {
                // An unpredictable set's size counts only the pages generated so far, so the
                // offset after it grows by that number.
                page = pageSet.getPage(index - offset);
            }
            if (page != null) {
                if (cumulatePageNumber) {
                    page.setBsCurrentPageNumber(index + 1);
                    // The total is recomputed through size() on every call.
                    page.setBsTotalPageNumber(isSizePredictable() ? size() : -1);
                }
                return page;
            }
            offset += pageSet.size();
        }
        // Null when no set has a page at that index.
        return null;
    }

    public int size() {
        int size = 0;
        for (int i = 0; i < pageSets.length; i++) {
            size += pageSets[i].size();
        }
        return size;
    }

    public boolean isSizePredictable() {
        for (int i = 0; i < pageSets.length; i++) {
            if (!pageSets[i].isSizePredictable()) {
                return false;
            }
        }
        return true;
    }

    public boolean isPageCached() {
        for (int i = 0; i < pageSets.length; i++) {
            if (pageSets[i].isPageCached()) {
                // The chain counts as cached if any one set caches its pages.
                return true;
            }
        }
        return false;
    }

    public PageSetProvider traverse4Export() {
        PageSetProvider[] traversing = new PageSetProvider[pageSets.length];
        for (int i = 0; i < pageSets.length; i++) {
            traversing[i] = pageSets[i].traverse4Export();
        }
        return new PageSetChain(traversing, cumulatePageNumber);
    }

    public IntList getChainPageInfo() {
        // Sizes in chain order; summing the first k entries gives the index at which report k
        // starts.
        IntList list = new IntList(pageSets.length);
        for (int i = 0; i < pageSets.length; i++) {
            list.add(pageSets[i].size());
        }
        return list;
    }

    public void release() {
        for (int i = 0; i < pageSets.length; i++) {
            pageSets[i].release();
        }
    }
}
