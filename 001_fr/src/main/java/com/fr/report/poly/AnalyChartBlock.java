/*
 * Renders a computed chart block to HTML for analysis views. getTag builds an absolutely placed
 * div at the block's offset, carrying the block name and the fr_ploy_block class, holding a
 * one-cell table that the chart painter fills at the block's effective size. writeHtml appends
 * that div to the background tag and sizes the background to cover offset plus size plus a small
 * gap.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.core.PaintUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

public class AnalyChartBlock extends ResultChartBlock implements AnalyPolyBlock {

    /**
     * Extra pixels added to the background's width and height past the chart's far edge.
     */
    private static final double GAP = 5;


    /**
     * 构造一个结果块ChartBlock
     * @param chartPainter 对应的图表的结果Painter
     */
    public AnalyChartBlock(BaseChartPainter chartPainter) {
        this.chartPainter = chartPainter;
    }

    /**
     * 由GUI生成，为了创建HTML页面所用。
     * @param backgroundTag     块的构件背景
     * @param repo 网络信息
     * @param reportIndex             在一页中，第N个sheet。
     * @param htmlWriter              HTMLWriter的实例。
     * @param cellWriter              CellHtmlWriter的实例。
     */
    public void writeHtml(Tag backgroundTag, HTMLWriter htmlWriter,
                          CellHtmlWriter cellWriter, int reportIndex,
                          Repository repo) {
        UnitRectangle bounds = getBounds();
        // Offsets and sizes are in pixels at the resolution the repository reports.
        int resolution = repo.getResolution();

        int offsetX = bounds.x.toPixI(resolution);
        int offsetY = bounds.y.toPixI(resolution);

        int width = getEffectiveWidth().toPixI(resolution);
        int height = getEffectiveHeight().toPixI(resolution);

        backgroundTag.sub(getTag(htmlWriter, cellWriter, reportIndex, repo));

        // GAP is a double, so the sum prints with a decimal part; offset 10 and width 300 give
        // "315.0px".
        backgroundTag.css("width", (offsetX + width + GAP) + "px")
                .css("height", (offsetY + height + GAP) + "px");
    }

    /**
     * 由GUI生成，为了创建HTML页面所用。
     * @param repo 网络信息
     * @param reportIndex     在一页中，第N个sheet。
     * @param htmlWriter      HTMLWriter的实例。
     * @param cellWriter      CellHtmlWriter的实例。
     * @return 块对应的Tag构件。
     */
    public Tag getTag(HTMLWriter htmlWriter, CellHtmlWriter cellWriter,
                      int reportIndex, Repository repo) {
        UnitRectangle bounds = getBounds();
        int resolution = repo.getResolution();

        int offsetX = bounds.x.toPixI(resolution);
        int offsetY = bounds.y.toPixI(resolution);
        Tag tdTag = new Tag("td");

        Tag elContainer = new Tag("div")
                .attr("blockName", this.blockName)
                .cls("fr_ploy_block")
                .css("position", "absolute")
                .css("left", offsetX + "px")
                .css("top", offsetY + "px");

        // The effective width and height, not the rectangle's, decide the painted chart size.
        int width = getEffectiveWidth().toPixI(resolution);
        int height = getEffectiveHeight().toPixI(resolution);

        // The painter draws the chart into tdTag, which becomes the only cell of the table below.
        PaintUtils.paintTag(chartPainter, repo, width, height, null, tdTag);
        Tag chartTable = new Tag("table").cls("x-chart-table").sub(new Tag("tr").sub(tdTag));
        return elContainer.sub(chartTable);
    }

}
