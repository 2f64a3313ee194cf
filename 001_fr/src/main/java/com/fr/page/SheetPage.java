/*
 * A single unpaginated page holding the whole result report. For an element-case report, one
 * clipped page covers every row and column, and the paper grows to fit the content. Any other
 * report gets no clipped page and keeps the configured paper size.
 */
package com.fr.page;

import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.ResultReport;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

/**
 * 不分页的报表页: 整张结果报表放在一个裁剪页中, 表单和简单sheet展现用它.
 * 纸张放不下报表内容时, 页的宽高按内容加页边距算. 页面模块以名字 SheetPage 注册它.
 */
public class SheetPage extends ReportPage {

    /**
     * @param report 结果报表
     */
    public SheetPage(ResultReport report) {
        super(report, 1, 0, 0);
        // This page is always page 1 of a total of 1, at position (0, 0).
        this.currentPageNumber = 1;
        if (report instanceof ResultElementCase) {
            ResultElementCase ec = (ResultElementCase) report;
            FT[] rows = new FT[]{new FT(0, ec.getRowCount())};
            FT[] columns = new FT[]{new FT(0, ec.getColumnCount())};
            addClippedPage(new ClippedECPage(report, ec, 1, getReportSettings().getPaperSetting(), rows, columns, 0, 0));
        }
    }

    public UNIT getPaperWidth() {
        UNIT paper = super.getPaperWidth();
        if (!(source_report instanceof ResultElementCase)) {
            return paper;
        }
        UNIT content = ReportHelper.getTotalColumnWidth((ResultElementCase) source_report)
                .add(getMarginLeft()).add(getMarginRight());
        // The larger of paper and content wins, and the paper never shrinks. For example, paper 8
        // inches wide with 10 inches of columns plus 1.5 inches of side margins gives 11.5 inches.
        return UNIT.max(paper, content);
    }

    public UNIT getPaperHeight() {
        UNIT paper = super.getPaperHeight();
        if (!(source_report instanceof ResultElementCase)) {
            return paper;
        }
        // Height also adds the header and footer heights, so both bands fit in addition to all the
        // rows.
        UNIT content = ReportHelper.getTotalRowHeight((ResultElementCase) source_report)
                .add(getMarginTop()).add(getMarginBottom())
                .add(getReportSettings().getHeaderHeight()).add(getReportSettings().getFooterHeight());
        return UNIT.max(paper, content);
    }
}
