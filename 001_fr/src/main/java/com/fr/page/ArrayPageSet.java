/*
 * Holds a fixed array of pages. The constructor numbers the pages 1 to n and sets each page's
 * total to n, changing the page objects passed in. The size is always known, traverse4Export
 * returns the set itself, and release drops the pages.
 */
package com.fr.page;

/**
 * 已经分好的一组页. 页码和总页数按页在数组中的位置标上. 页面模块以名字 ArrayPageSet 注册它.
 */
public class ArrayPageSet implements PageSetProvider {
    private ReportPageProvider[] pages;
    private boolean cached;

    /**
     * @param pages 页
     * @param cached 页是否缓存着(导出后要释放)
     */
    public ArrayPageSet(ReportPageProvider[] pages, boolean cached) {
        // A null array becomes an empty one, so size is 0 and getPage returns null.
        this.pages = pages == null ? new ReportPageProvider[0] : pages;
        this.cached = cached;
        for (int i = 0; i < this.pages.length; i++) {
            this.pages[i].setCurrentPageNumber(i + 1);
            this.pages[i].setTotalPages(this.pages.length);
        }
    }

    public ReportPageProvider getPage(int index) {
        // An out-of-range index returns null instead of throwing, which PageSetChain relies on
        // when it probes sets.
        return index >= 0 && index < pages.length ? pages[index] : null;
    }

    public int size() {
        return pages.length;
    }

    public boolean isSizePredictable() {
        return true;
    }

    public boolean isPageCached() {
        return cached;
    }

    /**
     * 页已经都在数组中, 遍历导出用它自己.
     */
    public PageSetProvider traverse4Export() {
        return this;
    }

    public void release() {
        // After release, size is 0 and every getPage returns null.
        pages = new ReportPageProvider[0];
    }
}
