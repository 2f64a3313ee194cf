/*
 * Writes page cells exactly as UneditableCellWriter does, in print or preview mode, and differs
 * only in allowing trailing rows to be hidden.
 */
package com.fr.web.core.chwriter;

import com.fr.page.ReportSettingsProvider;
import com.fr.stable.web.Repository;

/**
 * 将一个Cell转换成Tag
 * <p/>
 */
public class PageCellWriter extends UneditableCellWriter {

    /**
     * 构造函数
     *
     * @param repo
     * @param reportIndex
     * @param reportSettings 
     */
    public PageCellWriter(Repository repo, int reportIndex,
                          ReportSettingsProvider reportSettings, boolean isPrint) {
        super(repo, reportIndex, reportSettings, isPrint);
    }

    /**
     * Always true for page output.
     */
    public boolean mayHideTailRows() {
        return true;
    }
}
