/*
 * A single static pass that carves up the chart bounds. It applies a GAP margin, places the title
 * strip at the top, then the legend, then the data sheet at the bottom, and gives the plot what
 * remains. The order matters because each step works on the same shrinking area rectangle. Plot
 * axes are laid out before data series, and the data sheet's doLayout runs last with the laid-out
 * plot.
 */
package com.fr.chart.chartglyph;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 图表的布局: 在图表区域中依次放标题(上方), 图例, 数据表(下方), 剩下的给绘图区, 然后布局绘图区的坐标轴和数据点.
 * 坐标相对于图表的左上角.
 */
public class ChartGlyphLayout {

    private static final double GAP = 6;

    private ChartGlyphLayout() {
    }

    /**
     * 布局图表的各部分
     *
     * @param chartGlyph 图表
     * @param resolution 分辨率
     */
    public static void doLayout(ChartGlyph chartGlyph, int resolution) {
        Rectangle2D chartBounds = chartGlyph.getBounds();
        // Example: a 400x300 chart gives an area of (6, 6, 388, 288).
        Rectangle2D area = new Rectangle2D.Double(GAP, GAP, Math.max(0, chartBounds.getWidth() - 2 * GAP),
                Math.max(0, chartBounds.getHeight() - 2 * GAP));

        TitleGlyph titleGlyph = chartGlyph.getTitleGlyph();
        if (titleGlyph != null) {
            Dimension2D dim = titleGlyph.preferredDimension(resolution, area.getWidth(), area.getHeight());
            // The title height is capped at the available area. The area then loses the title
            // height plus one more GAP.
            double height = Math.min(dim.getHeight(), area.getHeight());
            titleGlyph.setBounds(new Rectangle2D.Double(area.getX(), area.getY(), area.getWidth(), height));
            area.setRect(area.getX(), area.getY() + height + GAP, area.getWidth(), Math.max(0, area.getHeight() - height - GAP));
        }

        LegendGlyph legendGlyph = chartGlyph.getLegendGlyph();
        if (legendGlyph != null && legendGlyph.isVisible()) {
            // Receives the area object as it stands after the title step.
            legendGlyph.layoutLegendAndRefreshChartBounds(area, GAP, GAP, resolution);
        }

        PlotGlyph plotGlyph = chartGlyph.getPlotGlyph();
        DataSheetGlyph dataSheetGlyph = chartGlyph.getDataSheetGlyph();
        // The data sheet is only placed when there is a plot, because its start offset comes from
        // the plot.
        if (dataSheetGlyph != null && plotGlyph != null) {
            Dimension2D dim = dataSheetGlyph.getPrefferedSize(chartGlyph, resolution);
            double height = Math.min(dim.getHeight(), area.getHeight());
            double left = plotGlyph.getPreLeft4DataSheet(resolution);
            dataSheetGlyph.setBounds(new Rectangle2D.Double(area.getX(), area.getMaxY() - height, area.getWidth(), height));
            // The sheet's start x is offset by the left space the plot reports for the data sheet.
            dataSheetGlyph.setBeginX(area.getX() + left);
            area.setRect(area.getX(), area.getY(), area.getWidth(), Math.max(0, area.getHeight() - height));
        }

        if (plotGlyph != null) {
            double top = plotGlyph.getPreGap4AxisTopUnit();
            double right = plotGlyph.getPreGap4AxisRightUnit();
            // The top and right gaps the plot reserves for axis units are taken out of its bounds.
            plotGlyph.setBounds(new Rectangle2D.Double(area.getX(), area.getY() + top,
                    Math.max(0, area.getWidth() - right), Math.max(0, area.getHeight() - top)));
            plotGlyph.layoutAxisGlyph(resolution);
            plotGlyph.layoutDataSeriesGlyph(resolution);
            if (dataSheetGlyph != null) {
                dataSheetGlyph.doLayout(plotGlyph);
            }
        }
    }
}
