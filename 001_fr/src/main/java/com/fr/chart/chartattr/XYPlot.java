/*
 * Turns the x axis of a rectangular plot into a value axis. Its range comes from the data's x
 * values, which subclasses supply through two abstract methods.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;

/**
 * x轴也是数值轴的绘图区(散点图, 气泡图)
 */
public abstract class XYPlot extends RectanglePlot {

    private static final long serialVersionUID = 2749861071738651219L;

    public XYPlot() {
        ValueAxis xValueAxis = new ValueAxis(AxisGlyph.BOTTOM);
        // Uses the same grid style value that RectanglePlot gives generated second axes.
        xValueAxis.setMainGridStyle(0);
        setxAxis(xValueAxis);
    }

    /**
     * 数据中x的最大值
     */
    protected abstract double getMaxValue4XValue(ChartData cd);

    /**
     * 数据中x的最小值, 对数轴只看正数
     */
    public abstract double getMinValue4XValue(ChartData cd, boolean isLog);

    /**
     * x轴按数据中x的范围确定, 其余同直角坐标系
     */
    public void installAxisGlyph(RectanglePlotGlyph plotGlyph, ChartData chartData) {
        super.installAxisGlyph(plotGlyph, chartData);
        // super must run first because it creates the x glyph; its range is then replaced with the
        // data's x minimum and maximum.
        AxisGlyph xAxisGlyph = plotGlyph.getxAxisGlyph();
        xAxisGlyph.initMinMaxValue(getMinValue4XValue(chartData, xAxisGlyph.isLog()), getMaxValue4XValue(chartData));
    }

    public boolean isSupportAxisReverse() {
        return true;
    }
}
