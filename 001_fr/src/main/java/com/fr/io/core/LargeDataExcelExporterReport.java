/*
 * Packs consecutive pages of a page set into one sheet-sized report, for exporting large data to
 * Excel across several files. The constructor walks pages from pn_area.from. Pages in the same
 * band are laid side by side, and each new band starts below the tallest page of the previous one.
 * The walk stops before the page that would push the row count past maxRows. The next starting
 * page is written into pn_area.to, or -1 when no pages remain, so a caller can loop until to is
 * -1.
 */
package com.fr.io.core;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.report.PageReport;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FT;

/**
 * 大数据量导出时一个Excel文件中的页: 从pn_area.from开始按顺序接页, 行数不超过maxRows.
 * 接完后pn_area.to为下一个文件开始的页, 所有页都接完时为-1
 */
public class LargeDataExcelExporterReport extends PageExcelExporterReport implements PageReport {

    private ResultECReport innerReport;
    private boolean isPage;

    /**
     * @param innerReport 报表
     * @param pageSet     报表的分页结果
     * @param pn_area     页的范围, from是开始的页, to在接完后设置
     * @param isPage      是否按分页导出(否则分页结果本身就是不分页的)
     * @param maxRows     一个文件最多的行数
     */
    public LargeDataExcelExporterReport(ResultECReport innerReport, PageSetProvider pageSet, FT pn_area,
                                        boolean isPage, int maxRows) {
        super(pageSet.getPage(pn_area.from));
        this.innerReport = innerReport;
        this.isPage = isPage;
        int index = pn_area.from;
        int rowOffset = 0;
        int columnOffset = 0;
        int bandHeight = 0;
        while (true) {
            // When the size is not predictable, the loop instead ends through support returning
            // null, as it does for a null page.
            if (pageSet.isSizePredictable() && index >= pageSet.size()) {
                index = -1;
                break;
            }
            ReportPageProvider page = pageSet.getPage(index);
            ElementGetter eg = (ElementGetter) ExporterUtils.support(page);
            // A page that cannot be read by cell also sets -1, which ends the export even if more
            // pages follow.
            if (eg == null) {
                index = -1;
                break;
            }
            // A page with no position, or with horizontal index 0, starts a new band. Example:
            // bands of heights 40 and then 30 put the third band at row 70.
            boolean newBand = page.getXY() == null || page.getXY()[0] == 0;
            int nextRowOffset = newBand ? rowOffset + bandHeight : rowOffset;
            // 一个文件至少放一页
            if (index > pn_area.from && nextRowOffset + eg.getRowCount() > maxRows) {
                break;
            }
            if (newBand) {
                rowOffset = nextRowOffset;
                columnOffset = 0;
                bandHeight = 0;
            }
            addTile(eg, columnOffset, rowOffset);
            columnOffset += eg.getColumnCount();
            bandHeight = Math.max(bandHeight, eg.getRowCount());
            index++;
        }
        // index is now the first page not taken, or -1.
        pn_area.to = index;
    }

    /**
     * 导出的报表
     */
    public ResultECReport getInnerReport() {
        return innerReport;
    }

    /**
     * 是否按分页导出
     */
    public boolean isPage() {
        return isPage;
    }

    /**
     * 导出时放进临时工作簿(PageRWorkBook)里的一个文件的页, 它没有所属的工作簿(getResultWorkBook为null), 不记
     */
    public void setResultWorkBook(ResultWorkBook book) {
    }
}
