/*
 * PageSetChain answers getReportPageSet by indexing its array directly, with no bounds check.
 */
package com.fr.page;

import com.fr.cache.list.IntList;

/**
 * 工作簿的分页: 把每个报表的分页连起来.
 */
public interface PageSetChainProvider extends PageSetProvider {
    PageSetProvider getReportPageSet(int reportIndex);

    /**
     * 每个报表的页数, 依次排列.
     */
    IntList getChainPageInfo();
}
