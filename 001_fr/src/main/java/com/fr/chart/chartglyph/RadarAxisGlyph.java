/*
 * Lays out and paints a radar-chart axis. Spokes run from the centre of the axis area: the first
 * points up and the rest are spaced evenly clockwise, with polygon grid lines at the tick values.
 * Call order matters. dealPlotBoundsWithAxisLabel measures the category labels into labelSpace,
 * and init then uses it to set originPoint and axisLength. getPointInBounds, the grid and
 * background painters and draw all depend on those two values. The per-spoke min and max arrays
 * override the shared axis range only for the category indexes they cover.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 雷达图的坐标轴: 从中心向外的若干辐条, 第一根朝上, 顺时针均分. 每根辐条可以有自己的最小最大值.
 * 网格是各刻度值处连成的多边形. 坐标相对于坐标轴区域.
 */
public class RadarAxisGlyph extends ValueAxisGlyph {

    private static final long serialVersionUID = -2471906883911768744L;

    /**
     * Opacity used by paintRadarBackground when it fills the alternating bands.
     */
    private static final double BACKGROUND_ALPHA = 0.3f;

    /**
     * Number of spokes; the grid and the background need at least three to form a polygon.
     */
    private int categoryCount;
    /**
     * Per-category bounds. Indexes past an array's length fall back to the axis minValue or
     * maxValue.
     */
    private double[] radarMax = new double[0];
    private double[] radarMin = new double[0];
    private List categoryLabelList = new ArrayList();
    /**
     * Largest label width or height, subtracted from the spoke length in init so the category
     * labels fit inside the axis area.
     */
    private double labelSpace;

    public RadarAxisGlyph() {
    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public void setRadarMax(double[] radarMax) {
        this.radarMax = radarMax;
    }

    public void setRadarMin(double[] radarMin) {
        this.radarMin = radarMin;
    }

    public void addCategoryLabel(Object label) {
        categoryLabelList.add(label);
    }

    private String getCategoryLabel(int index) {
        // Out-of-range indexes and null entries yield empty text, so the label list may be shorter
        // than categoryCount.
        if (index < 0 || index >= categoryLabelList.size() || categoryLabelList.get(index) == null) {
            return "";
        }
        return categoryLabelList.get(index).toString();
    }

    /**
     * 按分类标签的大小, 记录辐条末端要留出的位置
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int resolution) {
        // Reset first, so turning labels off leaves no space reserved from an earlier call.
        labelSpace = 0;
        if (!isShowAxisLabel()) {
            return;
        }
        for (int i = 0; i < categoryLabelList.size(); i++) {
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(getCategoryLabel(i), getTextAttr(), resolution);
            // The larger of width and height is kept because a label can sit on any side of the
            // circle.
            labelSpace = Math.max(labelSpace, Math.max(dim.getWidth(), dim.getHeight()));
        }
    }

    /**
     * 以区域中心为圆心, 辐条长度为区域短边的一半减去标签所占的位置
     */
    public void init(Rectangle2D axisBounds) {
        setBounds(axisBounds);
        // The origin is relative to the axis area, not absolute. getPointInBounds adds the bounds
        // offset back, and draw translates the graphics instead.
        originPoint = new Point2D.Double(axisBounds.getWidth() / 2, axisBounds.getHeight() / 2);
        // For example, a 400×300 area with labelSpace 20 gives 150 - 20 - LABEL_GAP. The result is
        // clamped at 0 when the area is too small.
        axisLength = Math.max(0, Math.min(axisBounds.getWidth(), axisBounds.getHeight()) / 2 - labelSpace - LABEL_GAP);
    }

    protected void calculateAxisLengthUnit() {
        double range = maxValue - minValue;
        // A zero or negative range falls back to 1, which avoids dividing by zero.
        unitLength = range > 0 ? axisLength / range : 1;
    }

    private double getSpokeAngle(int categoryIndex) {
        // Index 0 maps to 90° (up). Angles decrease with the index, and screen y is subtracted, so
        // the spokes go clockwise: with 4 categories, index 1 is at 0° (right) and index 2 at -90°
        // (down). Math.max keeps a zero count from dividing by zero.
        return Math.toRadians(90 - categoryIndex * 360.0 / Math.max(1, categoryCount));
    }

    private double spokeMin(int categoryIndex) {
        return categoryIndex < radarMin.length ? radarMin[categoryIndex] : minValue;
    }

    private double spokeMax(int categoryIndex) {
        return categoryIndex < radarMax.length ? radarMax[categoryIndex] : maxValue;
    }

    /**
     * 分类categoryIndex的辐条上值value的位置
     */
    public Point2D getPointInBounds(int categoryIndex, double value) {
        double min = spokeMin(categoryIndex);
        double max = spokeMax(categoryIndex);
        // For example, min 0, max 200, value 50 and axisLength 100 give r 25. A degenerate range
        // puts the point at the centre. Values below min are clamped to the centre, while values
        // above max lie beyond the spoke end.
        double r = max > min ? (value - min) / (max - min) * axisLength : 0;
        r = Math.max(0, r);
        double angle = getSpokeAngle(categoryIndex);
        return new Point2D.Double(originPoint.getX() + r * Math.cos(angle) + bounds.getX(),
                originPoint.getY() - r * Math.sin(angle) + bounds.getY());
    }

    /**
     * 半径为ratio(0~1)倍辐条长度的多边形
     */
    private GeneralPath polygon(double ratio) {
        // Vertices use the same spoke angles as getPointInBounds but without the bounds offset, so
        // they are in axis-area coordinates.
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < categoryCount; i++) {
            double angle = getSpokeAngle(i);
            float x = (float) (originPoint.getX() + ratio * axisLength * Math.cos(angle));
            float y = (float) (originPoint.getY() - ratio * axisLength * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.closePath();
        return path;
    }

    /**
     * 各刻度处网格多边形的半径比例
     */
    private List getGridRatios() {
        List ratios = new ArrayList();
        List values = getTickValues();
        double range = maxValue - minValue;
        for (int i = 0; i < values.size(); i++) {
            double value = ((Double) values.get(i)).doubleValue();
            // Ticks at or below minValue are dropped because they would collapse to the centre.
            // For example, ticks 0, 50 and 100 over 0..100 give ratios 0.5 and 1.0. The ratios use
            // the shared range, not the per-spoke bounds.
            if (range > 0 && value > minValue) {
                ratios.add(new Double((value - minValue) / range));
            }
        }
        return ratios;
    }

    /**
     * 画网格多边形
     */
    public void drawAxisGrid(Graphics g) {
        // Grid style 0 or no colour means no grid. Fewer than three spokes cannot form a polygon.
        if (getMainGridStyle() == 0 || getMainGridColor() == null || categoryCount < 3) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Paint and stroke are saved and restored so drawing that follows is not affected.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(getMainGridColor());
        g2d.setStroke(GraphHelper.getStroke(getMainGridStyle()));
        List ratios = getGridRatios();
        for (int i = 0; i < ratios.size(); i++) {
            g2d.draw(polygon(((Double) ratios.get(i)).doubleValue()));
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * 相邻网格多边形之间隔一个填一次颜色
     */
    public void paintRadarBackground(Graphics2D g2d, Color color) {
        if (categoryCount < 3) {
            return;
        }
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        g2d.setPaint(color);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) BACKGROUND_ALPHA));
        List ratios = getGridRatios();
        // inner holds the previous ratio, so each band spans from the previous grid polygon to the
        // current one.
        double inner = 0;
        for (int i = 0; i < ratios.size(); i++) {
            double outer = ((Double) ratios.get(i)).doubleValue();
            // Only even-indexed bands are filled. For example, ratios 0.25, 0.5, 0.75 and 1.0 fill
            // 0–0.25 and 0.5–0.75, which gives alternating stripes.
            if (i % 2 == 0) {
                Area band = new Area(polygon(outer));
                // The innermost band has no hole. Later ratios are always above 0, because
                // getGridRatios keeps only values above minValue.
                if (inner > 0) {
                    band.subtract(new Area(polygon(inner)));
                }
                g2d.fill(band);
            }
            inner = outer;
        }
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    /**
     * 画辐条, 分类标签和第一根辐条上的刻度标签
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // The translation makes the relative originPoint coordinates land inside bounds; it is
        // undone at the end.
        g2d.translate(bounds.getX(), bounds.getY());
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        // Spokes are drawn only with a colour and a non-zero style. Paint and stroke are restored
        // either way.
        if (getLineColor() != null && getLineStyle() != 0) {
            g2d.setPaint(getLineColor());
            g2d.setStroke(GraphHelper.getStroke(getLineStyle()));
            for (int i = 0; i < categoryCount; i++) {
                double angle = getSpokeAngle(i);
                g2d.draw(new Line2D.Double(originPoint, new Point2D.Double(originPoint.getX() + axisLength * Math.cos(angle),
                        originPoint.getY() - axisLength * Math.sin(angle))));
            }
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
        if (isShowAxisLabel()) {
            for (int i = 0; i < categoryCount; i++) {
                String label = getCategoryLabel(i);
                Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(label, getTextAttr(), resolution);
                double angle = getSpokeAngle(i);
                double r = axisLength + LABEL_GAP;
                // The label centre is pushed out by half the label's width horizontally and half
                // its height vertically, so the box edge rather than its centre sits near r. For
                // the upward spoke, the centre moves up by r + h/2.
                double cx = originPoint.getX() + (r + dim.getWidth() / 2) * Math.cos(angle);
                double cy = originPoint.getY() - (r + dim.getHeight() / 2) * Math.sin(angle);
                GlyphUtils.drawStrings(g2d, label, getTextAttr(),
                        new Rectangle2D.Double(cx - dim.getWidth() / 2, cy - dim.getHeight() / 2, dim.getWidth(), dim.getHeight()), resolution);
            }
            // Tick labels sit to the left of the first, vertical spoke, at heights taken from the
            // shared range.
            List values = getTickValues();
            for (int i = 0; i < values.size(); i++) {
                double value = ((Double) values.get(i)).doubleValue();
                String text = getLabelText(value);
                Dimension2D dim = GlyphUtils.calculateTextDimensionWithRotation(text, getTextAttr(), resolution);
                // Uses the same ratio as the grid; a zero range puts every tick label at the
                // origin.
                double y = originPoint.getY() - (maxValue > minValue ? (value - minValue) / (maxValue - minValue) * axisLength : 0);
                GlyphUtils.drawStrings(g2d, text, getTextAttr(),
                        new Rectangle2D.Double(originPoint.getX() - dim.getWidth() - LABEL_GAP, y - dim.getHeight() / 2,
                                dim.getWidth(), dim.getHeight()), resolution);
            }
        }
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    public String getJSAxisType() {
        return "RadarAxisGlyph";
    }

    public boolean equals(Object ob) {
        return ob instanceof RadarAxisGlyph
                && ((RadarAxisGlyph) ob).categoryCount == categoryCount
                && java.util.Arrays.equals(((RadarAxisGlyph) ob).radarMax, radarMax)
                && java.util.Arrays.equals(((RadarAxisGlyph) ob).radarMin, radarMin)
                && ((RadarAxisGlyph) ob).categoryLabelList.equals(categoryLabelList)
                && super.equals(ob);
    }

    public Object clone() throws CloneNotSupportedException {
        RadarAxisGlyph cloned = (RadarAxisGlyph) super.clone();
        // The arrays and the list are copied so the clone can be changed without touching this
        // axis; the label objects themselves are shared.
        cloned.radarMax = radarMax.clone();
        cloned.radarMin = radarMin.clone();
        cloned.categoryLabelList = new ArrayList(categoryLabelList);
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("categoryCount", categoryCount);
        JSONArray max = new JSONArray();
        JSONArray min = new JSONArray();
        JSONArray labels = new JSONArray();
        for (int i = 0; i < radarMax.length; i++) {
            max.put(radarMax[i]);
        }
        for (int i = 0; i < radarMin.length; i++) {
            min.put(radarMin[i]);
        }
        for (int i = 0; i < categoryLabelList.size(); i++) {
            // Labels are written through getCategoryLabel, so null entries become empty strings.
            labels.put(getCategoryLabel(i));
        }
        js.put("radarMax", max);
        js.put("radarMin", min);
        js.put("categoryLabels", labels);
        return js;
    }
}
