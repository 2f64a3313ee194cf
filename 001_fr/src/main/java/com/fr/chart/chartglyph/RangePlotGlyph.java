/*
 * Lays out a chart with one horizontal RangeAxisGlyph per category, stacked down the plot, and
 * each data value drawn as a thin bar on its category's axis. layoutAxisGlyph rebuilds
 * rangeAxisGlyphList from clones of the template axis, and layoutDataSeriesGlyph looks axes up in
 * it by category index. So the axis layout must run first, with the same category count. draw
 * paints every grid, then every axis, then the series.
 */
package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.IteratorChain;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 刻度条玻璃管
 *
 */
public class RangePlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = -3079867047500181470L;
    /**
     * The template axis is never drawn itself; each category's axis is cloned from it during
     * layout.
     */
    private RangeAxisGlyph rangeAxisGlyph = new RangeAxisGlyph();
    //柱子的宽度
    private double seriesWidth = 2d;

    //对应的是分类的顺序
    private List rangeAxisGlyphList = new ArrayList();

    public RangePlotGlyph() {
    }

    /**
     * 有竖坐标轴的处理
     *
     */
    @Override
    public void layoutAxisGlyph(int resolution) {
        // The list is rebuilt on each layout, so it holds one axis per current category, and none
        // when there are no categories.
        rangeAxisGlyphList.clear();
        //计算有几个分类，就需要长几个Axis
        int itemCount = this.getCategoryCount();

        for (int i = 0; i < itemCount; i++) {
            double plotHeight = this.getBounds().getHeight();
            double plotWidth = this.getBounds().getWidth();

            //axis高还是使用比较科学的方案吧
            //假如使用均分方案,柱子集mid处于axis中心就行
            //最大高度为50
            double axisHeight = (plotHeight / (itemCount * 2) > 50) ? 50 : plotHeight / (itemCount * 2);

            //plotheight = (itemconut+1)* axisHeight + 2* space 均分原则
            //space = axisHeight
            double axisY = (i + 1) * plotHeight / (1 + itemCount) - axisHeight / 2d;

            // Axes are spaced evenly at plotHeight/(n+1), and each is at most 50 high. For a plot
            // 300 high with 2 categories, axisHeight is min(50, 75) = 50, and the axes start at
            // y=75 and y=175, centred on 100 and 200.
            Rectangle2D temBounds = new Rectangle2D.Double(0, axisY, plotWidth, axisHeight);

            RangeAxisGlyph tempAxis = new RangeAxisGlyph();
            try {
                // If cloning fails, the error is logged and a default axis is used in place of the
                // template copy.
                tempAxis = (RangeAxisGlyph) rangeAxisGlyph.clone();
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }

            tempAxis.dealPlotBoundsWithAxisLabel(temBounds, resolution);
            // Grid lines read plotZeroBounds, so each grid spans the whole plot and not just its
            // own axis band.
            tempAxis.setPlotZeroBounds(getBounds());

            // The full plot height is passed as the axis grid length.
            tempAxis.init(temBounds, plotHeight);

            //重新计算AxisScaleUnit
            tempAxis.calculateAxisLengthUnit();

            rangeAxisGlyphList.add(tempAxis);
        }
    }

    public void layoutDataSeriesGlyph(int resolution) {
        for (int i = 0; i < getCategoryCount(); i++) {
            for (int j = 0; j < this.getSeriesSize(); j++) {
                DataSeries ds = this.getSeries(j);

                // This reads the point at category i from every series, so each series needs at
                // least as many points as there are categories.
                DataPoint dp = ds.getDataPoint(i);
                // A null value gets no bar and no label.
                if (dp.isValueIsNull()) {
                    continue;
                }

                RangeAxisGlyph tempAxis = (RangeAxisGlyph) rangeAxisGlyphList.get(i);
                Point2D zeroPoint = tempAxis.getPoint2D(dp.getValue());
                double tempAxisHeight = tempAxis.getBounds().getHeight();
                double tempAxisY = tempAxis.getBounds().getY();

                // The bar is seriesWidth wide and centred on the value's x, so a value at x=120
                // with width 2 spans 119 to 121. It is as tall as the axis, and its y converts the
                // axis-local point to plot coordinates.
                Rectangle2D value_rect = new Rectangle2D.Double(
                        zeroPoint.getX() - seriesWidth / 2,
                        tempAxisY + zeroPoint.getY() - tempAxisHeight / 2,
                        seriesWidth,
                        tempAxisHeight);

                ShapeGlyph value_shape = new ShapeGlyph(value_rect);
                value_shape.dealCondition(this.getConditionCollection(), dp, createColors4Series());

                dp.setDrawImpl(value_shape);

                this.dealDataPointLabel(dp, resolution);
            }
        }
        //如果分类所有序列都在一个轴上,当前系列的labelClearBounds会受其他系列label的影响
        //那么所有系列处理完成后,再按序列顺序处理一遍label的位置
        dealLabelBoundsInOrder();
    }

    /**
     * 得到DataPoint Label的位置
     *
     */
    @Override
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dpRect, int position) {
        // x centres the label over the rectangle. Position 1 puts the label above, 3 puts it
        // below, and any other value puts it to the right, centred vertically, always with a
        // 2-pixel gap. For the rectangle (119,75,2,50), a 30x12 label at position 1 lands at
        // (105,61).
        double x = dpRect.getX() + (dpRect.getWidth() - labelPreDim.getWidth()) / 2d;
        double y = 0;
        double distance = 2;
        switch (position) {
            case 1:
                // 上方
                y = dpRect.getY() - labelPreDim.getHeight() - distance;
                break;
            case 3:
                // 下方
                y = dpRect.getY() + dpRect.getHeight() + distance;
                break;
            default:
                // 右侧居中
                x = dpRect.getX() + dpRect.getWidth() + distance;
                y = dpRect.getY() + (dpRect.getHeight() - labelPreDim.getHeight()) / 2d;
                break;
        }
        return new Rectangle2D.Double(x, y, labelPreDim.getWidth(), labelPreDim.getHeight());
    }

    /**
     * 设置RangeAxisGlyph
     *
     * @param rangeAxisGlyph RangeAxisGlyph
     */
    public void setRangeAxisGlyph(RangeAxisGlyph rangeAxisGlyph) {
        this.rangeAxisGlyph = rangeAxisGlyph;
    }

    /**
     * 得到RangeAxisGlyph
     *
     * @return RangeAxisGlyph
     */
    public RangeAxisGlyph getRangeAxisGlyph() {
        return this.rangeAxisGlyph;
    }

    /**
     * 设置柱子的宽度
     *
     * @param seriesWidth 柱子的宽度
     */
    public void setSeriesWidth(double seriesWidth) {
        this.seriesWidth = seriesWidth;
    }


    public Iterator selectableChildren() {
        List list = new ArrayList();

        if (rangeAxisGlyphList != null && rangeAxisGlyphList.size() > 0) {
            list.addAll(rangeAxisGlyphList);
        }
        // Unlike the radar plot, the superclass's children come before the category axes here.
        return new IteratorChain(new Iterator[]{super.selectableChildren(), list.iterator()});
    }

    /**
     * 绘制
     *
     * @param _g Graphics对象
     */
    @Override
    public void draw(Graphics _g, int resolution) {
        super.drawInfo(_g);
        Graphics2D g = (Graphics2D) _g;
        g.translate(getBounds().getX(), getBounds().getY());
        // All grids are drawn before any axis bar. Grid lines cross the whole plot, so this keeps
        // every bar on top of the other axes' grid lines.
        drawAxisGird(_g);
        if (rangeAxisGlyphList != null && rangeAxisGlyphList.size() > 0) {
            //每个axisGlyph都要画出来
            for (int i = 0; i < rangeAxisGlyphList.size(); i++) {
                RangeAxisGlyph tempAxis = (RangeAxisGlyph) rangeAxisGlyphList.get(i);
                tempAxis.draw(g, resolution);
            }
        }
        // The translation is undone before the series are drawn by the superclass.
        g.translate(-getBounds().getX(), -getBounds().getY());

        super.draw(g, resolution);
    }

    private void drawAxisGird(Graphics g) {
        if (rangeAxisGlyphList != null && rangeAxisGlyphList.size() > 0) {
            //每个axisGlyph都要画出来
            for (int i = 0; i < rangeAxisGlyphList.size(); i++) {
                RangeAxisGlyph tempAxis = (RangeAxisGlyph) rangeAxisGlyphList.get(i);
                tempAxis.drawAxisGrid(g);
            }
        }
    }

    /**
     * 返回plot的类型
     */
    public String getPlotGlyphType() {
        return "RangePlotGlyph";
    }


    public boolean equals(Object ob) {
        // The per-category axis list is not compared.
        return ob instanceof RangePlotGlyph
                && super.equals(ob)
                && ((RangePlotGlyph) ob).seriesWidth == seriesWidth
                && ComparatorUtils.equals(((RangePlotGlyph) ob).rangeAxisGlyph, rangeAxisGlyph);
    }

    /**
     * 克隆方法
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        RangePlotGlyph cloned = (RangePlotGlyph) super.clone();
        if (rangeAxisGlyph != null) {
            cloned.rangeAxisGlyph = (RangeAxisGlyph) rangeAxisGlyph.clone();
        }
        // The clone gets its own list, but it holds the same axis objects until its next layout
        // clears and refills it.
        cloned.rangeAxisGlyphList = new ArrayList(rangeAxisGlyphList);

        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {

        JSONObject js = super.toJSONObject();

        if (this.rangeAxisGlyph != null) js.put("rangeAxisGlyph", rangeAxisGlyph.toJSONObject());

        js.put("seriesWidth", this.seriesWidth);

        return js;
    }
}
