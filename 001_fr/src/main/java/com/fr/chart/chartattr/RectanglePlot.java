/*
 * Holds the shared axis setup of rectangular-coordinate plots: an x axis, a main value axis, an
 * optional second value axis, two interval background colors and an axis-tooltip flag.
 * installAxisGlyph turns these into axis glyphs on a RectanglePlotGlyph. Each value axis gets its
 * range from the series drawn against it, and a right-hand axis is added only when some series is
 * on the RIGHT side. The formula hooks, XML reading and writing, equals and clone each cover all
 * three axes, and each of them skips a null axis.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.List;

/**
 * 直角坐标系的绘图区: x轴, y轴(主数值轴)和可选的次数值轴
 */
public abstract class RectanglePlot extends Plot {

    private static final long serialVersionUID = -7066221436364637286L;

    /**
     * Any Axis kind is allowed here, unlike the two value-axis fields; the default is a bottom
     * category axis.
     */
    private Axis xAxis = new CategoryAxis(AxisGlyph.BOTTOM);
    private ValueAxis yAxis = new ValueAxis(AxisGlyph.LEFT);
    /**
     * Null by default; in that case installAxisGlyph builds a temporary right axis from yAxis
     * instead of storing one here.
     */
    private ValueAxis secondAxis;
    /**
     * Both colors stay null unless set or read, and null colors are left out of the XML.
     */
    private Color horizontalIntervalBackgroundColor;
    private Color verticalIntervalBackgroundColor;
    private boolean interactiveAxisTooltip = false;

    public Axis getxAxis() {
        return xAxis;
    }

    public void setxAxis(Axis xAxis) {
        this.xAxis = xAxis;
    }

    public ValueAxis getyAxis() {
        return yAxis;
    }

    public void setyAxis(ValueAxis yAxis) {
        this.yAxis = yAxis;
    }

    /**
     * 次数值轴, 有系列画在右边时才用, 没有设置时按主轴的样子在右边生成
     */
    public ValueAxis getSecondAxis() {
        return secondAxis;
    }

    public void setSecondAxis(ValueAxis secondAxis) {
        this.secondAxis = secondAxis;
    }

    public Color getHorizontalIntervalBackgroundColor() {
        return horizontalIntervalBackgroundColor;
    }

    public void setHorizontalIntervalBackgroundColor(Color horizontalIntervalBackgroundColor) {
        this.horizontalIntervalBackgroundColor = horizontalIntervalBackgroundColor;
    }

    public Color getVerticalIntervalBackgroundColor() {
        return verticalIntervalBackgroundColor;
    }

    public void setVerticalIntervalBackgroundColor(Color verticalIntervalBackgroundColor) {
        this.verticalIntervalBackgroundColor = verticalIntervalBackgroundColor;
    }

    public boolean isInteractiveAxisTooltip() {
        return interactiveAxisTooltip;
    }

    public void setInteractiveAxisTooltip(boolean interactiveAxisTooltip) {
        this.interactiveAxisTooltip = interactiveAxisTooltip;
    }

    /**
     * 是否有系列画在次数值轴上
     */
    protected boolean hasSeriesOnSecondAxis(ChartData chartData) {
        // Only NormalChartData is checked; any other data type reports no second-axis series, so
        // no right axis glyph is built for it.
        if (!(chartData instanceof NormalChartData)) {
            return false;
        }
        // Returns at the first series index placed on the RIGHT axis. For example, with three
        // series where only index 2 is on the right, the loop checks 0 and 1 and then returns true
        // at 2.
        for (int i = 0; i < ((NormalChartData) chartData).getSeriesCount(); i++) {
            if (isSeriesOnAxis(i, RIGHT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 生成坐标轴形体: x轴为分类, 数值轴的范围按数据确定
     */
    public void installAxisGlyph(RectanglePlotGlyph plotGlyph, ChartData chartData) {
        plotGlyph.setHorizontalIntervalBackgroundColor(horizontalIntervalBackgroundColor);
        plotGlyph.setVerticalIntervalBackgroundColor(verticalIntervalBackgroundColor);
        plotGlyph.setInteractiveAxisTooltip(interactiveAxisTooltip);
        // The x glyph gets no range here; XYPlot sets one after this method returns.
        AxisGlyph xAxisGlyph = xAxis.createAxisGlyph(chartData);
        xAxisGlyph.setAxisType("xAxis");
        plotGlyph.setxAxisGlyph(xAxisGlyph);
        AxisGlyph yAxisGlyph = yAxis.createAxisGlyph(chartData);
        // The main value axis range covers only the series assigned to the LEFT side.
        yAxisGlyph.initMinMaxValue(getMinValueFromData(chartData, yAxisGlyph.isLog(), LEFT),
                getMaxValueFromData(chartData, LEFT));
        yAxisGlyph.setAxisType("yAxis");
        plotGlyph.setyAxisGlyph(yAxisGlyph);
        if (hasSeriesOnSecondAxis(chartData)) {
            // A generated axis lives only in this local variable, so secondAxis stays null and
            // writeXML does not save it; the axis is rebuilt on every call.
            ValueAxis second = secondAxis;
            if (second == null) {
                try {
                    // Cloning carries over the main axis' settings before its position and axis
                    // data are replaced.
                    second = (ValueAxis) yAxis.clone();
                    second.setPosition(AxisGlyph.RIGHT);
                    // the range comes from the series on the right axis, not from the main axis' settings
                    second.setAxisData(new AxisData());
                } catch (CloneNotSupportedException e) {
                    second = new ValueAxis(AxisGlyph.RIGHT);
                }
                // Applied to every generated axis, cloned or not; this is the same grid style
                // value XYPlot gives its x axis.
                second.setMainGridStyle(0);
            }
            AxisGlyph secondAxisGlyph = second.createAxisGlyph(chartData);
            secondAxisGlyph.initMinMaxValue(getMinValueFromData(chartData, secondAxisGlyph.isLog(), RIGHT),
                    getMaxValueFromData(chartData, RIGHT));
            secondAxisGlyph.setAxisType("secondAxis");
            plotGlyph.setSecondAxisGlyph(secondAxisGlyph);
        }
    }

    public void dealFormula(Calculator calculator) {
        super.dealFormula(calculator);
        // dealAxis ignores null and non-NumberAxis values, so a null secondAxis or a category x
        // axis is simply skipped.
        dealAxis(xAxis, calculator);
        dealAxis(yAxis, calculator);
        dealAxis(secondAxis, calculator);
    }

    private static void dealAxis(Axis axis, Calculator calculator) {
        if (axis instanceof NumberAxis) {
            ((NumberAxis) axis).dealFormula(calculator);
        }
    }

    public void buidExecuteSequenceList(List list, Calculator calculator) {
        super.buidExecuteSequenceList(list, calculator);
        // Same order as dealFormula: x, y, then the second axis. instanceof is false for null, so
        // an unset second axis is skipped.
        Axis[] axes = new Axis[]{xAxis, yAxis, secondAxis};
        for (int i = 0; i < axes.length; i++) {
            if (axes[i] instanceof NumberAxis) {
                ((NumberAxis) axes[i]).buidExecuteSequenceList(list, calculator);
            }
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        super.modFormulaString(mod);
        Axis[] axes = new Axis[]{xAxis, yAxis, secondAxis};
        for (int i = 0; i < axes.length; i++) {
            if (axes[i] instanceof NumberAxis) {
                ((NumberAxis) axes[i]).modFormulaString(mod);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            final String tagName = reader.getTagName();
            if ("xAxis".equals(tagName) || "yAxis".equals(tagName) || "secondAxis".equals(tagName)) {
                // Each axis tag wraps one nested axis element. The anonymous reader handles that
                // child, which is why tagName is final.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (!reader.isChildNode()) {
                            return;
                        }
                        Axis axis = ChartXMLUtils.readAxis(reader);
                        if ("xAxis".equals(tagName)) {
                            xAxis = axis;
                        } else if (axis instanceof ValueAxis) {
                            if ("yAxis".equals(tagName)) {
                                yAxis = (ValueAxis) axis;
                            } else {
                                secondAxis = (ValueAxis) axis;
                            }
                        }
                    }
                });
            } else if ("RectanglePlotAttr".equals(tagName)) {
                // Missing attributes reset both colors to null and the tooltip flag to false
                // rather than keeping earlier values.
                horizontalIntervalBackgroundColor = reader.getAttrAsColor("horizontalIntervalBackgroundColor", null);
                verticalIntervalBackgroundColor = reader.getAttrAsColor("verticalIntervalBackgroundColor", null);
                interactiveAxisTooltip = reader.getAttrAsBoolean("interactiveAxisTooltip", false);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Colors are written as packed RGB integers and only when set, which matches the null
        // defaults used when reading.
        writer.startTAG("RectanglePlotAttr").attr("interactiveAxisTooltip", interactiveAxisTooltip);
        if (horizontalIntervalBackgroundColor != null) {
            writer.attr("horizontalIntervalBackgroundColor", horizontalIntervalBackgroundColor.getRGB());
        }
        if (verticalIntervalBackgroundColor != null) {
            writer.attr("verticalIntervalBackgroundColor", verticalIntervalBackgroundColor.getRGB());
        }
        writer.end();
        // Each axis is wrapped in its own tag so readXML can tell the three apart. A null axis
        // writes no tag, and reading then keeps that field's default.
        writeAxis(writer, "xAxis", xAxis);
        writeAxis(writer, "yAxis", yAxis);
        writeAxis(writer, "secondAxis", secondAxis);
    }

    private static void writeAxis(XMLPrintWriter writer, String tagName, Axis axis) {
        if (axis != null) {
            writer.startTAG(tagName);
            axis.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object ob) {
        return ob instanceof RectanglePlot
                && super.equals(ob)
                && ComparatorUtils.equals(((RectanglePlot) ob).xAxis, xAxis)
                && ComparatorUtils.equals(((RectanglePlot) ob).yAxis, yAxis)
                && ComparatorUtils.equals(((RectanglePlot) ob).secondAxis, secondAxis)
                && ComparatorUtils.equals(((RectanglePlot) ob).horizontalIntervalBackgroundColor, horizontalIntervalBackgroundColor)
                && ComparatorUtils.equals(((RectanglePlot) ob).verticalIntervalBackgroundColor, verticalIntervalBackgroundColor)
                && ((RectanglePlot) ob).interactiveAxisTooltip == interactiveAxisTooltip;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy. The axes are replaced with their own clones, while the
        // colors stay shared because java.awt.Color objects are immutable.
        RectanglePlot cloned = (RectanglePlot) super.clone();
        if (xAxis != null) {
            cloned.xAxis = (Axis) xAxis.clone();
        }
        if (yAxis != null) {
            cloned.yAxis = (ValueAxis) yAxis.clone();
        }
        if (secondAxis != null) {
            cloned.secondAxis = (ValueAxis) secondAxis.clone();
        }
        return cloned;
    }
}
