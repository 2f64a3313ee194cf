/*
 * Line-chart plot built on the category plot. It adds a curve flag that createPlotGlyph passes to
 * the LinePlotGlyph, and it is saved in a "Show" child element. Stacking is turned off in the
 * constructor and again on every XML read, and percentage y axes are turned off on read. Two
 * series of six sample values serve as default data.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 线绘图的绘制
 */
public class LinePlot extends CategoryPlot {

    private static final long serialVersionUID = 8277372084403680598L;

    /**
     * These names and the two six-value rows in LINE_VALUE below form the sample data returned by
     * defaultChartData.
     */
    private static final Object[] LINE_SERIES_NAME = new Object[]{"N", "C"}; //为构造一个默认的ChartData的序列名
    private static final Object[][] LINE_VALUE = new Object[][]{{"5", "40", "18", "14", "70", "85"}, {"36", "75", "53",
            "57", "40", "45"}};

    private boolean isCurve = false; // 是否为曲线图

    public LinePlot() {
        setStacked(false);
    }

    /**
     * A trend line is offered only when the plot is not stacked.
     */
    public boolean isSupportTrendLine() {
        return !isStacked();
    }

    public boolean isSupportMoreCate() {
        return true;
    }

    public boolean isSupportZoomCategoryAxis() {
        return true;
    }

    @Override
    public boolean isSupportAxisReverse() {
        return true;
    }

    @Override
    public boolean isSupportSeriesDrag() {
        return true;
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        LinePlotGlyph plotGlyph = new LinePlotGlyph();
        install4PlotGlyph(plotGlyph, chartData);
        installAxisGlyph(plotGlyph, chartData);

        // 坐标轴的点要在tick之间
        plotGlyph.getxAxisGlyph().setDrawBetweenTick(true);
        return plotGlyph;
    }

    public void install4PlotGlyph(LinePlotGlyph plotGlyph, ChartData chartData) {
        super.install4PlotGlyph(plotGlyph, chartData);
        // The curve flag is applied after the shared category setup, so it is the last word on the
        // glyph's curve setting.
        plotGlyph.setCurve(this.isCurve);
    }

    /**
     * 设置是否为曲线图
     *
     * @param is 是或否
     */
    public void setCurve(boolean is) {
        this.isCurve = is;
    }

    /**
     * 判断是否为曲线图
     *
     * @return 是或否
     */
    public boolean isCurve() {
        return isCurve;
    }

    protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] colors) {
        return getLegendMarkerIcon4Line(dataSeries, colors);
    }

    public String getPlotName() {
        // Each qualifier is put in front of the text built so far. With markers, stacking and a
        // percent y axis all on, the name reads percent, stacked, data-marker, line, in that
        // order. When there is no condition collection, no marker prefix is added.
        boolean showMarker = this.getConditionCollection() == null ? false : this.getConditionCollection().isDefaultNullMarker();
        String name = Inter.getLocText("I-LineStyle_Line");
        if (showMarker) {
            name = Inter.getLocText(new String[]{"Data", "Marker"}) + name;
        }
        if (this.isStacked()) {
            name = Inter.getLocText("ChartF-Stacked") + name;
        }
        if (this.getyAxis().isPercentage()) {
            name = Inter.getLocText("StyleFormat-Percent") + name;
        }
        return name;
    }

    /**
     * 是否和从属区域某图表plot同一类型的plot
     *
     * @param plot 绘图
     * @return 是否重复
     */
    public boolean match4GUI(Plot plot) {
        if (plot == null) {
            return false;
        }
        // If the other plot has no marker-type condition, the two match only when this plot's
        // marker type is "RoundFilledMarker". Otherwise both marker conditions must be equal, and
        // the base category match must also hold.
        DataSeriesCondition markerType = plot.exsitMarkerType();
        DataSeriesCondition type = this.exsitMarkerType();
        return super.match4GUI(plot) && (markerType == null ? ComparatorUtils.equals(
                type == null ? null : ((AttrMarkerType) type).getMarkerType(),
                "RoundFilledMarker") : ComparatorUtils.equals(type, markerType));
    }

    /**
     * 现在新绘图和该绘图是否相同
     *
     * @param newPlot 绘图
     * @return 相同则返回true
     */
    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof LinePlot;
    }

    /**
     * 默认的ChartData
     *
     * @return ChartData
     */
    public ChartData defaultChartData() {
        CategoryAxis xAxis = (CategoryAxis) this.getxAxis();
        // The same series names and values are used in both cases; only the category constant
        // differs, by whether the x axis is a date axis.
        return xAxis.isDate() ? new NormalChartData(ChartUtils.LONG_CATEGORY_DATE, LINE_SERIES_NAME, LINE_VALUE) : new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, LINE_SERIES_NAME, LINE_VALUE);
    }

    /**
     * 读取XML文件
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Show".equals(tagName)) {
                // Curve defaults to false. A false showLine or showMarker is turned into a "none"
                // line or marker condition through ChartXMLCompatibleUtils. The boolean argument
                // picks which: true for line, false for marker.
                setCurve(reader.getAttrAsBoolean("Curve", false));
                //线形兼容
                if (!reader.getAttrAsBoolean("showLine", true)) {
                    ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
                }
                //点型兼容
                if (!reader.getAttrAsBoolean("showMarker", true)) {
                    ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
                }
            }
            //不支持百分比和堆积模式
            if (getyAxis() != null) {
                getyAxis().setPercentage(false);
            }
            this.setStacked(false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CategoryPlot");
        super.writeXML(writer);
        // Only Curve is written. showLine and showMarker are read but never written back.
        writer.startTAG("Show")
                .attr("Curve", isCurve)
                .end();
        writer.end();
    }


    public Object clone() throws CloneNotSupportedException {
        return (LinePlot) super.clone();
    }

    public boolean equals(Object ob) {
        // Plots differing only in the curve flag are not equal.
        return ob instanceof LinePlot
                && super.equals(ob)
                && ((LinePlot) ob).isCurve() == this.isCurve;
    }
}
