/*
 * Holds a paged-preview poly result, whose addPolyBlock accepts only ClippedPolyPage blocks.
 */
package com.fr.report.poly;

import com.fr.report.report.PageReport;

/**
 * 分页预览的聚合报表结果.
 */
public class PagePolySheet extends AbstractResPolyReport implements PageReport {
    public void addPolyBlock(ClippedPolyPage block) {
        addBlock(block);
    }
}
