package com.fr.page;

/**
 * 一组分好的页. 页可能在取的时候才生成, 那时总页数事先不知道.
 */
public interface PageSetProvider {
    /**
     * 第 index 页(从 0 开始), 没有时为 null.
     */
    ReportPageProvider getPage(int index);

    /**
     * 页数. 不可预知时为已生成的页数.
     */
    int size();

    boolean isSizePredictable();

    /**
     * 页是否缓存着(导出大数据量时遍历完要释放).
     */
    boolean isPageCached();

    /**
     * 导出用的遍历: 返回按顺序遍历页且不缓存页的 PageSet.
     */
    PageSetProvider traverse4Export();

    void release();
}
