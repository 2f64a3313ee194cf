/*
 * Configures a range chart plot: one value axis, a series bar width and a small built-in sample
 * data set. createPlotGlyph turns these into a RangePlotGlyph whose range-axis glyph takes its min
 * and max from the left-side data. readXML and writeXML persist the width and the axis, and clone
 * and equals treat the axis as part of the plot's value.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RangeAxisGlyph;
import com.fr.chart.chartglyph.RangePlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 范围图: 每个分类一条水平的数值轴, 各系列的值在轴上画成细柱
 */
public class RangePlot extends Plot {

    private static final long serialVersionUID = -2045281733918452126L;
    public static final String XML_TAG = "RangePlot";

    /**
     * Sample data for defaultChartData: two category labels, two series names and a two-by-two
     * table of numeric strings.
     */
    private static final Object[] RANGE_CATEGORY = new Object[]{"A", "B"};
    private static final Object[] RANGE_SERIES = new Object[]{"S1", "S2"};
    private static final Object[][] RANGE_VALUE = new Object[][]{{"30", "60"}, {"70", "45"}};

    private ValueAxis valueAxis = new ValueAxis(com.fr.chart.chartglyph.AxisGlyph.BOTTOM);
    /**
     * Bar width handed to the glyph; 2 is also the fallback when the RangeAttr element lacks
     * seriesWidth.
     */
    private double seriesWidth = 2;

    public ValueAxis getValueAxis() {
        return valueAxis;
    }

    public void setValueAxis(ValueAxis valueAxis) {
        this.valueAxis = valueAxis;
    }

    public double getSeriesWidth() {
        return seriesWidth;
    }

    public void setSeriesWidth(double seriesWidth) {
        this.seriesWidth = seriesWidth;
    }

    /**
     * 所有分类共用一条数值轴(范围按全部数据), 由形体为每个分类复制一条
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        RangePlotGlyph plotGlyph = new RangePlotGlyph();
        install4PlotGlyph(plotGlyph, chartData);
        // install4PlotGlyph runs first. The axis range is then taken from the series on the LEFT
        // side, and the glyph's log flag is passed to the minimum lookup.
        RangeAxisGlyph axisGlyph = valueAxis.createRangeAxisGlyph();
        axisGlyph.initMinMaxValue(getMinValueFromData(chartData, axisGlyph.isLog(), LEFT), getMaxValueFromData(chartData, LEFT));
        plotGlyph.setRangeAxisGlyph(axisGlyph);
        plotGlyph.setSeriesWidth(seriesWidth);
        return plotGlyph;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Range");
    }

    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof RangePlot;
    }

    public ChartData defaultChartData() {
        return new NormalChartData(RANGE_CATEGORY, RANGE_SERIES, RANGE_VALUE);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("RangeAttr".equals(tagName)) {
                seriesWidth = reader.getAttrAsDouble("seriesWidth", 2);
            } else if (ValueAxis.XML_TAG.equals(tagName)) {
                // A fresh bottom axis is filled by the reader and replaces the current one, so an
                // axis read from XML never shares state with the default.
                valueAxis = (ValueAxis) reader.readXMLObject(new ValueAxis(com.fr.chart.chartglyph.AxisGlyph.BOTTOM));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("RangeAttr").attr("seriesWidth", seriesWidth).end();
        // A null axis writes nothing, and reading such XML leaves the default bottom axis in
        // place.
        if (valueAxis != null) {
            valueAxis.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof RangePlot
                && super.equals(ob)
                && ((RangePlot) ob).seriesWidth == seriesWidth
                && com.fr.general.ComparatorUtils.equals(((RangePlot) ob).valueAxis, valueAxis);
    }

    public Object clone() throws CloneNotSupportedException {
        RangePlot cloned = (RangePlot) super.clone();
        // The axis is copied so that changing the clone's axis cannot alter this plot's axis.
        if (valueAxis != null) {
            cloned.valueAxis = (ValueAxis) valueAxis.clone();
        }
        return cloned;
    }
}
