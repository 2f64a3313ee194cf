/*
 * Configures column charts (vertical) and bar charts (horizontal) on top of the stacking category
 * plot, with three settings: direction, overlap of bars within a category and the gap between
 * categories. createPlotGlyph gets the glyph from the overridable createBarPlotGlyph and installs
 * the inherited settings plus these three. It then builds the axes, and only after that marks the
 * x axis to draw between ticks and, for horizontal bars, moves the axes. The three values go to a
 * BarAttr child after the inherited content, and readXML uses the same defaults as the field
 * initialisers.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.BarPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 柱形图(竖)和条形图(横)
 */
public class Bar2DPlot extends CategoryPlot {

    private static final long serialVersionUID = -7403911452130707549L;
    public static final String XML_TAG = "Bar2DPlot";

    /**
     * Two sample series of six values each, returned through defaultChartData when the chart has
     * no data definition.
     */
    private static final Object[] BAR_SERIES_NAME = new Object[]{"S1", "S2"};
    private static final Object[][] BAR_VALUE = new Object[][]{{"40", "68", "55", "80", "32", "60"},
            {"25", "48", "70", "45", "60", "38"}};

    private boolean horizontal = false;
    /**
     * With the default -0.2, bars in one category are spaced apart rather than overlapping. The
     * default interval of 1.0 leaves one bar width between categories.
     */
    private double seriesOverlapPercent = -0.2;
    private double categoryIntervalPercent = 1.0;

    public Bar2DPlot() {
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * 同一分类中相邻柱子重叠的比例, 负值为间隔
     */
    public double getSeriesOverlapPercent() {
        return seriesOverlapPercent;
    }

    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    /**
     * 分类之间的间隔, 以柱宽为单位
     */
    public double getCategoryIntervalPercent() {
        return categoryIntervalPercent;
    }

    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /**
     * 生成柱形图的绘图区形体
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        // Subclasses can override createBarPlotGlyph to supply their own bar glyph and still reuse
        // the rest of this method.
        Bar2DPlotGlyph plotGlyph = createBarPlotGlyph();
        install4PlotGlyph(plotGlyph, chartData);
        installAxisGlyph(plotGlyph, chartData);
        // This must run after installAxisGlyph, because the x axis glyph it changes is built there
        // for this data.
        plotGlyph.getxAxisGlyph().setDrawBetweenTick(true);
        if (horizontal) {
            // Axes are moved only after they exist: the category axis goes to the left and the
            // value axis to the bottom.
            changeAxisPosition4Horizontal(plotGlyph);
        }
        return plotGlyph;
    }

    /**
     * 新建柱形图的绘图区形体
     */
    protected Bar2DPlotGlyph createBarPlotGlyph() {
        return new Bar2DPlotGlyph();
    }

    /**
     * 把方向, 重叠和间隔交给形体
     */
    public void install4PlotGlyph(BarPlotGlyph plotGlyph, ChartData chartData) {
        // Inherited settings are installed first, then the three bar settings. The parameter type
        // is BarPlotGlyph, so subclasses with other bar glyphs can call this too.
        super.install4PlotGlyph(plotGlyph, chartData);
        plotGlyph.setHorizontal(horizontal);
        plotGlyph.setSeriesOverlapPercent(seriesOverlapPercent);
        plotGlyph.setCategoryIntervalPercent(categoryIntervalPercent);
    }

    public String getPlotName() {
        // The name is built by prefixing. A horizontal, stacked plot with a percentage y axis
        // yields Percent + Stacked + Bar, because the percent prefix is added last.
        String name = Inter.getLocText(horizontal ? "ChartF-Bar" : "ChartF-Column");
        if (isStacked()) {
            name = Inter.getLocText("ChartF-Stacked") + name;
        }
        if (getyAxis() != null && getyAxis().isPercentage()) {
            name = Inter.getLocText("StyleFormat-Percent") + name;
        }
        return name;
    }

    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof Bar2DPlot;
    }

    public boolean match4GUI(Plot plot) {
        // Two bar plots count as the same GUI type only when direction and stacking agree. Overlap
        // and interval are not compared here, unlike in equals.
        return super.match4GUI(plot)
                && ((Bar2DPlot) plot).horizontal == horizontal
                && ((Bar2DPlot) plot).isStacked() == isStacked();
    }

    public boolean isSupportSeriesDrag() {
        return true;
    }

    public boolean isSupportAxisReverse() {
        return true;
    }

    public ChartData defaultChartData() {
        return new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, BAR_SERIES_NAME, BAR_VALUE);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Missing attributes fall back to the field defaults: not horizontal, overlap -0.2,
        // interval 1.0.
        if (reader.isChildNode() && "BarAttr".equals(reader.getTagName())) {
            horizontal = reader.getAttrAsBoolean("isHorizontal", false);
            seriesOverlapPercent = reader.getAttrAsDouble("overlap", -0.2);
            categoryIntervalPercent = reader.getAttrAsDouble("interval", 1.0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // BarAttr is written after the inherited content, inside the Bar2DPlot tag.
        writer.startTAG("BarAttr").attr("isHorizontal", horizontal).attr("overlap", seriesOverlapPercent)
                .attr("interval", categoryIntervalPercent).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        // Overlap and interval are compared with ==, so only exactly equal doubles match.
        return ob instanceof Bar2DPlot
                && super.equals(ob)
                && ((Bar2DPlot) ob).horizontal == horizontal
                && ((Bar2DPlot) ob).seriesOverlapPercent == seriesOverlapPercent
                && ((Bar2DPlot) ob).categoryIntervalPercent == categoryIntervalPercent;
    }
}
