/*
 * Defines the combination plot. It builds a column glyph, sets up the shared plot attributes and
 * axes through RectanglePlot, and offers its own sample data for previews. XML output wraps the
 * parent's content in a CustomPlot element.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * 组合图: 分类坐标系上的多个系列, 各系列按主轴或次轴画出(条件属性中的坐标轴位置), 以柱形表示
 */
public class CustomPlot extends RectanglePlot {

    private static final long serialVersionUID = 4003717616591357101L;
    public static final String XML_TAG = "CustomPlot";

    /**
     * Sample data: two series of six values each over the long category labels, the second about
     * ten times the first.
     */
    private static final Object[] CUSTOM_SERIES = new Object[]{"S1", "S2"};
    private static final Object[][] CUSTOM_VALUE = new Object[][]{{"30", "52", "44", "70", "38", "62"},
            {"300", "410", "520", "380", "460", "600"}};

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        Bar2DPlotGlyph plotGlyph = new Bar2DPlotGlyph();
        // The plot attributes are installed before the axes, and the x-axis setting below is
        // applied to the axis glyph that installAxisGlyph created.
        install4PlotGlyph(plotGlyph, chartData);
        installAxisGlyph(plotGlyph, chartData);
        // Category labels sit between ticks, centred under their columns.
        plotGlyph.getxAxisGlyph().setDrawBetweenTick(true);
        return plotGlyph;
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Comb_Chart");
    }

    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof CustomPlot;
    }

    public ChartData defaultChartData() {
        return new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, CUSTOM_SERIES, CUSTOM_VALUE);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object ob) {
        // Only the type is added to the parent's comparison, so a CustomPlot never equals another
        // plot class with the same attributes.
        return ob instanceof CustomPlot && super.equals(ob);
    }
}
