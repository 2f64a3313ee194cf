/*
 * Shared base for category plots. It computes percentage values and stacking offsets per category
 * from the series data, and handles the base, clipping and bounds shrinking for subclasses that
 * also implement Plot3DGlyph. Percent mode is driven by the y axis, and getDataPointPercentValue
 * feeds both stacking sums. For 3D plots, resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph
 * must run before axis layout. layoutAxisGlyph4ThreeD then sizes threeDBase to the final bounds,
 * and draw3DInfo paints it.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 分类绘图区(柱形, 折线, 面积图): x轴为分类轴, y轴为数值轴. 支持堆积和百分比堆积.
 */
public abstract class CategoryPlotGlyph extends RectanglePlotGlyph {

    private static final long serialVersionUID = 3520302405474390237L;

    /**
     * Height of the 3D base slab passed to threeDBase.
     */
    private static final double BASE_HEIGHT = 3;

    private boolean stacked = false;

    /**
     * 立体图表的底座
     */
    protected Cubic threeDBase = new Cubic();

    public CategoryPlotGlyph() {
    }

    public boolean isStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    /**
     * 数值轴为百分比时, 所有系列在一个分类上的绝对值之和
     */
    private double getCategorySum(int categoryIndex) {
        // Sums absolute values so that negatives do not cancel positives: 30 and -10 sum to 40.
        // Every series must have a point at categoryIndex.
        double sum = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            DataPoint dataPoint = getSeries(i).getDataPoint(categoryIndex);
            if (!dataPoint.isValueIsNull()) {
                sum += Math.abs(dataPoint.getValue());
            }
        }
        return sum;
    }

    private boolean isPercentage() {
        return getyAxisGlyph() != null && getyAxisGlyph().isPercentage();
    }

    /**
     * 数据点的值, 数值轴为百分比时是占同一分类的比例
     */
    public double getDataPointPercentValue(int seriesIndex, int categoryIndex) {
        DataPoint dataPoint = getSeries(seriesIndex).getDataPoint(categoryIndex);
        double value = dataPoint.isValueIsNull() ? 0 : dataPoint.getValue();
        if (!isPercentage()) {
            return value;
        }
        double sum = getCategorySum(categoryIndex);
        // Example: values 30 and -10 give 0.75 and -0.25. A category whose values are all zero or
        // null gives 0 instead of dividing by zero.
        return sum == 0 ? 0 : value / sum;
    }

    /**
     * 堆积柱形图中, 前面各系列同号的值之和, 即本系列柱子的起点
     *
     * @param seriesIndex   系列
     * @param categoryIndex 分类
     * @param isNegative    是否负值
     * @return 前面系列的和
     */
    public double getPreSum4Bar(int seriesIndex, int categoryIndex, boolean isNegative) {
        double sum = 0;
        // Only earlier series count, and only those on the same side of zero. Positive and
        // negative bars therefore stack away from the axis separately. Example: with values 5, -3
        // and 4, series 2's positive start is 5.
        for (int i = 0; i < seriesIndex && i < getSeriesSize(); i++) {
            double value = getDataPointPercentValue(i, categoryIndex);
            if ((value < 0) == isNegative) {
                sum += value;
            }
        }
        return sum;
    }

    /**
     * 堆积面积图中, 前面各系列的值之和; 不堆积时为0
     */
    public double getPreSum4Area(int seriesIndex, int categoryIndex) {
        // Unlike the bar sum, this sum checks the stacked flag itself and adds values of either
        // sign.
        if (!isStacked()) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < seriesIndex && i < getSeriesSize(); i++) {
            sum += getDataPointPercentValue(i, categoryIndex);
        }
        return sum;
    }

    /**
     * 立体图表投影后的厚度, 不是立体图表时为0
     */
    private double getProjectedDeep() {
        if (!(this instanceof Plot3DGlyph)) {
            return 0;
        }
        Plot3DGlyph plot3D = (Plot3DGlyph) this;
        return plot3D.getProjection().projecteeDeep(plot3D.getDeepBase());
    }

    /**
     * 立体图表布局坐标轴之前, 从绘图区中去掉投影后厚度所占的右边和上边
     */
    protected void resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph() {
        double deep = getProjectedDeep();
        if (deep <= 0) {
            return;
        }
        Projection projection = ((Plot3DGlyph) this).getProjection();
        double rad = Math.toRadians(projection.getAngle());
        // Splits the projected depth into horizontal and vertical parts by the projection angle.
        // For example, a depth of 20 at 45 degrees takes about 14.1 off both the width and the
        // height.
        double dx = Math.abs(deep * Math.cos(rad));
        double dy = Math.abs(deep * Math.sin(rad));
        Rectangle2D bounds = getBounds();
        // The top moves down by dy and the width shrinks by dx, leaving room above and to the
        // right for the depth. Both sizes clamp at 0.
        setBounds(new Rectangle2D.Double(bounds.getX(), bounds.getY() + dy,
                Math.max(0, bounds.getWidth() - dx), Math.max(0, bounds.getHeight() - dy)));
    }

    /**
     * 立体图表的坐标轴布局: 同平面图表, 再按绘图区放好底座
     */
    protected void layoutAxisGlyph4ThreeD(AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, int resolution) {
        // Casts this to Plot3DGlyph, so only 3D subclasses may call it. The axes are laid out
        // first so that the base uses the final bounds.
        layoutDoubleAxisGlyph(xAxisGlyph, yAxisGlyph, null, resolution);
        Rectangle2D bounds = getBounds();
        threeDBase.setProjection(((Plot3DGlyph) this).getProjection());
        // The base is placed from the plot height and width, BASE_HEIGHT and the projected depth.
        threeDBase.setCubic(0, bounds.getHeight(), 0, bounds.getWidth(), BASE_HEIGHT, getProjectedDeep());
    }

    /**
     * 立体图表的背景: 绘图区背景, 网格线和底座
     */
    protected void draw3DInfo(Graphics g, int resolution) {
        drawInfo(g);
        Graphics2D g2d = (Graphics2D) g;
        Rectangle2D bounds = getBounds();
        // Moves to plot-relative coordinates for the base, then translates back so later drawing
        // uses chart coordinates again.
        g2d.translate(bounds.getX(), bounds.getY());
        resetClip(g2d);
        threeDBase.draw3DBase(g2d, resolution);
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    /**
     * 把画图区域限制在绘图区(加上立体的厚度)内
     */
    protected void resetClip(Graphics2D g2d) {
        double deep = getProjectedDeep();
        Rectangle2D bounds = getBounds();
        // In plot coordinates, the clip starts deep pixels above the plot and extends deep pixels
        // past its right edge, so the projected faces stay inside it.
        g2d.clip(new Rectangle2D.Double(0, -deep, bounds.getWidth() + deep, bounds.getHeight() + deep));
    }

    /**
     * 画立体图表的坐标轴
     */
    protected void drawAxisGlyph4ThreeD(AxisGlyph axisGlyph, Graphics g, int resolution) {
        if (axisGlyph != null) {
            axisGlyph.draw(g, resolution);
        }
    }

    public boolean equals(Object ob) {
        return ob instanceof CategoryPlotGlyph
                && ((CategoryPlotGlyph) ob).stacked == stacked
                && super.equals(ob);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("isStacked", stacked);
        return js;
    }
}
