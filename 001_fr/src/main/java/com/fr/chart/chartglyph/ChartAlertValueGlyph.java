/*
 * An alert line at a fixed value on a value axis. getShape maps the value through the axis to a
 * line across the axis bounds. draw strokes that line in lineColor and lineStyle and puts the text
 * above the line's right end. The axis is transient, so it is not part of Java serialisation and
 * must be set through setAxisGlyph before drawing. Equality and JSON cover value, text, style and
 * colour, but not the axis.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 警戒线: 数值轴上某个值处穿过绘图区的一条线, 带一个标签
 */
public class ChartAlertValueGlyph extends SpecialGlyph {

    private static final long serialVersionUID = 3410297163478271830L;

    private double alertValue;
    private String text;
    private Color lineColor = Color.red;
    private int lineStyle = 1;
    /**
     * While this is null, getShape returns null and draw does nothing.
     */
    private transient ValueAxisGlyph axisGlyph;

    public ChartAlertValueGlyph() {
    }

    public ChartAlertValueGlyph(double alertValue, String text) {
        this.alertValue = alertValue;
        this.text = text;
    }

    public double getAlertValue() {
        return alertValue;
    }

    public void setAlertValue(double alertValue) {
        this.alertValue = alertValue;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * 警戒线所在的坐标轴
     */
    public void setAxisGlyph(ValueAxisGlyph axisGlyph) {
        this.axisGlyph = axisGlyph;
    }

    /**
     * 穿过坐标轴区域的线, 相对于绘图区
     */
    public Shape getShape() {
        if (axisGlyph == null) {
            return null;
        }
        // The axis converts the value to a position. A vertical axis gives a horizontal line at
        // that y across its bounds, and a horizontal axis gives a vertical line at that x.
        Point2D point = axisGlyph.getPointInBounds(alertValue);
        Rectangle2D bounds = axisGlyph.getBounds();
        if (axisGlyph.isVertical()) {
            return new Line2D.Double(bounds.getX(), point.getY(), bounds.getMaxX(), point.getY());
        }
        return new Line2D.Double(point.getX(), bounds.getY(), point.getX(), bounds.getMaxY());
    }

    /**
     * 画线和标签, 值超出坐标轴范围时不画
     */
    public void draw(Graphics g, int resolution) {
        Shape line = getShape();
        // The null-line check comes first, which guarantees axisGlyph is set before its min and
        // max are read. A lineStyle of 0 draws nothing, and values outside the axis range are
        // skipped.
        if (line == null || lineColor == null || lineStyle == 0
                || alertValue < axisGlyph.getMinValue() || alertValue > axisGlyph.getMaxValue()) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The paint and stroke are saved here and restored at the end, so the caller's graphics
        // state is left as it was.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(lineColor);
        g2d.setStroke(GraphHelper.getStroke(lineStyle));
        g2d.draw(line);
        if (text != null) {
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(text, axisGlyph.getTextAttr(), resolution);
            Rectangle2D lineBounds = line.getBounds2D();
            // The label box ends at the line's right end and sits directly above it. For a
            // horizontal line at y=100 with a label 12 high, the box spans y 88 to 100.
            GlyphUtils.drawStrings(g, text, axisGlyph.getTextAttr(), new Rectangle2D.Double(lineBounds.getMaxX() - dim.getWidth(),
                    lineBounds.getY() - dim.getHeight(), dim.getWidth(), dim.getHeight()), resolution);
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    public boolean equals(Object ob) {
        return ob instanceof ChartAlertValueGlyph
                && ((ChartAlertValueGlyph) ob).alertValue == alertValue
                && ((ChartAlertValueGlyph) ob).lineStyle == lineStyle
                && ComparatorUtils.equals(((ChartAlertValueGlyph) ob).text, text)
                && ComparatorUtils.equals(((ChartAlertValueGlyph) ob).lineColor, lineColor);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("alertValue", alertValue);
        js.put("text", text);
        js.put("lineStyle", lineStyle);
        // The colour is written as a CSS colour string, and only when one is set.
        if (lineColor != null) {
            js.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
        }
        return js;
    }
}
