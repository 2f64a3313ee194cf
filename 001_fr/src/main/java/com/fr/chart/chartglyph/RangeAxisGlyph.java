/*
 * Draws a value axis as a horizontal bar, filled with a left-to-right gradient. init puts the
 * origin at the left edge, half-way down the bounds, and takes the axis length from the width.
 * drawAxisGrid works inside the axis bounds: it draws the inherited grid, then the gradient band.
 * Grid lines run the full height of plotZeroBounds, and category labels sit above the bar.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 刻度条玻璃管
 * 这里只考虑分类
 *
 */
public class RangeAxisGlyph extends ValueAxisGlyph {
    private static final long serialVersionUID = -3771020074467579784L;

    //用作画坐标轴底的颜色
    private Color leftColor = new Color(215, 214, 214);
    /**
     * The two ends of the bar's gradient. Both are compared in equals and written to JSON.
     */
    private Color rightColor = new Color(240, 239, 239);

    /**
     * @param b          左上角的客户区域；
     * @param axisLength 坐标轴值区域的长度；
     */
    public void init(Rectangle2D b, double axisLength) {
        //坐标轴的客户区域；
        this.setBounds(b);
        //坐标圆点；
        this.setOrigin(new Point2D.Double(0, b.getHeight() / 2.0));
        //坐标轴的width
        this.setAxisLength(b.getWidth());
        //坐标轴值所占刻度宽度,这边就传进来坐标为的高度
        this.setAxisGridLength(axisLength);
    }

    /**
     * 处理axisBoundsInPlot，矩状图Tick不占用位置，主要是处理RangeAxisGlyph
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds,
                                            int resolution) {
        //RangeAxisGlyph处理axisBoundsInPlot
        //乖乖的留出Label的位置
        dealAlertLabelWidth(resolution);
    }

    /**
     * 画出坐标轴分隔线
     *
     * @param g 图形
     */
    public void drawAxisGrid(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        g2d.translate(getBounds().getX(), getBounds().getY());
        super.drawAxisGrid(g);
        // The band is painted after the grid, so inside the bar it covers the grid lines, and they
        // show only above and below it.
        drawAxisGround(g);
        // The translation is undone so the caller's coordinates are unchanged.
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    private void drawAxisGround(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        Paint old = g2d.getPaint();
        //梯度颜色
        Point2D.Double startPoint = new Point2D.Double(0.0, getBounds().getHeight() / 2.0);
        Point2D.Double endPoint = new Point2D.Double(axisLength, getBounds().getHeight() / 2.0);
        // The gradient runs along the bar's middle line from x=0 to axisLength. Cyclic mode
        // repeats it past those ends.
        g2d.setPaint(new GradientPaint(startPoint, leftColor, endPoint, rightColor, true));
        g2d.fill(new Rectangle2D.Double(0, 0, this.axisLength, this.getBounds().getHeight()));
        g2d.setPaint(old);
    }

    /**
     * 得到网格线
     *
     */
    public Line2D[] getGridLine(double value) {
        Point2D po = this.getPoint2D(value);
        // The y values are local to the axis, which is translated by its bounds. Subtracting
        // bounds.getY() stretches the line over the whole plot: with the axis at y=100 in a
        // 300-high plot, the line runs from -100 to 200 locally, which is 0 to 300 in the plot.
        Line2D gridLine = new Line2D.Double(po.getX(), 0 - bounds.getY(), po.getX(), plotZeroBounds.getHeight() - bounds.getY()
        );

        return new Line2D[]{gridLine};
    }

    /**
     * 画horizontal分类文字
     *
     */
    protected void drawLabel(Graphics g, double value, double catIndex, String categoryLabel, GeneralPath labelBoundsPath, int resolution) {
        if (!this.isShowAxisLabel()) {
            return;
        }
        // The label sits at the position of value plus the category index.
        Point2D po = this.getPoint2D(value + catIndex);


        TextAttr textAttr = this.getTextAttr();
        if (textAttr == null) {
            textAttr = new TextAttr();
        }
        Dimension2D d = GlyphUtils.calculateTextDimensionWithRotation(categoryLabel, textAttr, resolution);

        //TODO 非zeroAt竖坐标目前只能在top或者bottom,如果要放到middle,还需要修改这个方法
        Rectangle2D bounds = new Rectangle2D.Double(po.getX() - d.getWidth() / 2.0, po.getY() - this.getBounds().getHeight() / 2.0 - d.getHeight() - 4 - 12, d.getWidth(), d.getHeight());

        // The label box is centred on the point horizontally. Its top is half the axis height,
        // plus the text height, plus 16 above the point: for a 40-high axis, 12-high text and a
        // point at y=20, the top is -28. With a nonzero label number every label is drawn.
        // Otherwise a label is drawn only if it misses the labels already drawn, and its box is
        // added to labelBoundsPath for the checks that follow.
        if (this.getLabelNumber() != 0) {
            GlyphUtils.drawStrings(g, categoryLabel, textAttr, bounds, resolution);
        } else if (!labelBoundsPath.intersects(bounds)) {
            labelBoundsPath.append(bounds, false);
            GlyphUtils.drawStrings(g, categoryLabel, textAttr, bounds, resolution);
        }
    }


    public boolean equals(Object ob) {
        return ob instanceof RangeAxisGlyph && super.equals(ob) && ComparatorUtils.equals(((RangeAxisGlyph) ob).leftColor, leftColor) && ComparatorUtils.equals(((RangeAxisGlyph) ob).rightColor, rightColor);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        if (this.leftColor != null) js.put("leftColor", StableUtils.javaColorToCSSColor(this.leftColor));
        if (this.rightColor != null) js.put("rightColor", StableUtils.javaColorToCSSColor(this.rightColor));
        return js;
    }

    public String getJSAxisType() {
        // Type name written for the script side.
        return "RangeAxisGlyph";
    }
}
