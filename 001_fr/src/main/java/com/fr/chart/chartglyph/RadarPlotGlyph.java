/*
 * Lays out and paints a radar chart on a flat plot. layoutAxisGlyph must run first: it lets the
 * radar axis size its labels, sets the axis up in a box PREHEI shorter than the plot, and moves
 * the plot's own bounds down to match. layoutDataSeriesGlyph then asks that axis for a point per
 * data value. From these points it builds one closed path per series, with a square marker and a
 * label at each point. draw paints the background, the optional interval colour and the grid, then
 * the axis, then the series through the superclass.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.core.IteratorChain;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 平面坐标系雷达图
 *
 */
public class RadarPlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = 2762582684044348340L;

    // glyph用
    private static final double MARKER_SIZE = 5.0;

    //雷达图分类轴的Label与plot中心的高度
    private static final double PREHEI = 20.0;

    /**
     * Drawing and selection skip a null axis, but both layout methods call it without a check, so
     * it must be set before layout.
     */
    private RadarAxisGlyph radarAxisGlyph;

    /**
     * When true, dealFolderLine swaps each series' line for a filled shape built from the same
     * path.
     */
    private boolean isFilled = false;
    /**
     * Null means no radar background fill is painted and no "intervalColor" key is written to
     * JSON.
     */
    private Color intervalColor = null;

    public RadarPlotGlyph() {
    }

    public Iterator selectableChildren() {
        List list = new ArrayList();

        if (radarAxisGlyph != null) {
            list.add(radarAxisGlyph);
        }

        // The axis is returned ahead of the superclass's selectable children.
        return new IteratorChain(new Iterator[]{list.iterator(), super.selectableChildren()});
    }

    /**
     * 绘制
     *
     * @param g Graphics对象
     */
    public void draw(Graphics g, int resolution) {
        // The background, interval colour and grid are painted first, so the axis and then the
        // series are drawn over them.
        this.drawInfo(g);

        Graphics2D g2d = (Graphics2D) g;

        // The axis draws in plot-local coordinates, so the origin is moved to the plot's corner
        // and restored afterwards, before super.draw runs.
        g2d.translate(getBounds().getX(), getBounds().getY());

        if (radarAxisGlyph != null) {
            radarAxisGlyph.draw(g2d, resolution);
        }

        g2d.translate(-getBounds().getX(), -getBounds().getY());

        super.draw(g2d, resolution);
    }

    public void drawInfo(Graphics g) {
        // The plot's own background is painted first, so the interval fill and grid lie on top of
        // it.
        this.paint(g);

        Graphics2D g2d = (Graphics2D) g;

        g2d.translate(getBounds().getX(), getBounds().getY());
        if (radarAxisGlyph != null) {
            if (intervalColor != null) {
                radarAxisGlyph.paintRadarBackground(g2d, intervalColor);
            }

            radarAxisGlyph.drawAxisGrid(g2d);
        }

        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    /**
     * 设置RadarAxisGlyph
     *
     * @param radarAxisGlyph RadarAxisGlyph
     */
    public void setRadarAxisGlyph(RadarAxisGlyph radarAxisGlyph) {
        this.radarAxisGlyph = radarAxisGlyph;
    }

    /**
     * 得到RadarAxisGlyph
     *
     * @return RadarAxisGlyph
     */
    public RadarAxisGlyph getRadarAxisGlyph() {
        return this.radarAxisGlyph;
    }

    /**
     * 设置雷达图是否填充
     *
     * @param isFilled true或false
     */
    public void setFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    /**
     * 返回雷达图是否填充
     *
     * @return true或false
     */
    public boolean isFilled() {
        return this.isFilled;
    }

    /**
     * 设置雷达图背景色
     *
     * @param intervalColor Color
     */
    public void setIntervalColor(Color intervalColor) {
        this.intervalColor = intervalColor;
    }

    /**
     * 返回plot的类型
     */
    public String getPlotGlyphType() {
        return "RadarPlotGlyph";
    }

    /**
     * 计算坐标轴大小
     *
     */
    @Override
    public void layoutAxisGlyph(int resolution) {
        //初始化clientBoundsInParent（plotInParent）
        Rectangle2D plotInParent = this.getBounds();
        //初始化axisBoundsInPlot
        double preHei = PREHEI;//雷达plot顶端的高度
        // The axis first adjusts to the full plot bounds for its labels. It is then set up in a
        // box at (0,0), because its coordinates are local to the plot.
        radarAxisGlyph.dealPlotBoundsWithAxisLabel(plotInParent, resolution);

        Rectangle2D axisParent = new Rectangle2D.Double(0, 0, plotInParent.getWidth(), plotInParent.getHeight() - preHei);

        // init must come before calculateAxisLengthUnit, which works from the size set here.
        radarAxisGlyph.init(axisParent);

        //重新计算AxisScaleUnit
        radarAxisGlyph.calculateAxisLengthUnit();
        //画完坐标轴理论上radar的中心点要加preHei的一半
        Rectangle2D plotBoundsInChart = new Rectangle2D.Double(plotInParent.getX(), plotInParent.getY() + (preHei / 2), plotInParent.getWidth(), plotInParent.getHeight() - preHei);

        // For a 400x300 plot at y=0, the axis box is 400x280, and the plot becomes y=10 to y=290,
        // leaving a 10-pixel band above and below the radar.
        this.setBounds(plotBoundsInChart);
    }

    /**
     * 计算序列大小
     *
     */
    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        for (int i = 0; i < this.getSeriesSize(); i++) {
            DataSeries ds = this.getSeries(i);
            //图例上的Shape
            GeneralPath linePath = new GeneralPath();
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                // The value and point are worked out before the null check, and the point is
                // replaced or thrown away for a null value.
                double n = dp.getValue();

                Point2D point = getRadarAxisGlyph().getPointInBounds(j, n);
                if (dp.isValueIsNull()) {
                    // With null-value break on, a null point is drawn at the axis origin, so the
                    // polygon dips to the centre. Otherwise the point is skipped with no marker or
                    // label, and its neighbours are joined directly.
                    if (this.isNullValueBreak()) {
                        point = this.getRadarAxisGlyph().getOrigin();
                    } else {
                        continue;
                    }
                }
                // The point's index j is also its category spoke on the axis.
                recalLabelPath(linePath, point, dp, j, resolution);
            }
            // Joins the last point back to the first, which closes the polygon so it can be
            // filled. A series whose points are all skipped has no path to close.
            if (linePath.getCurrentPoint() != null) {
                linePath.closePath();
            }
            // Each series gets a draw object here, even one whose path is empty because every
            // point was skipped.
            dealFolderLine(linePath, ds);
        }
    }

    /**
     * Extends the series path with one point, then gives the data point a marker and lays out its
     * label.
     */
    private void recalLabelPath(GeneralPath linePath, Point2D point, DataPoint dp, int j, int resolution) {
        // The path is started at the first point that is drawn. Every later point extends it.
        if (linePath.getCurrentPoint() == null) {
            linePath.moveTo((float) point.getX(), (float) point.getY());
        } else {
            linePath.lineTo((float) point.getX(), (float) point.getY());
        }
        //markerPath
        //绘制DataPoint
        MarkerGlyph markerGlyph = new MarkerGlyph();
        dp.setDrawImpl(markerGlyph);

        // The marker is a square 2*MARKER_SIZE wide, centred on the point: a point at (100,50)
        // gives the rectangle (95,45,10,10).
        markerGlyph.setShape(new Rectangle2D.Double(point.getX() - MARKER_SIZE, point.getY() - MARKER_SIZE, MARKER_SIZE * 2, MARKER_SIZE * 2));
        // The marker's style comes from the condition collection and the series colours.
        markerGlyph.dealCondition4Line(this.getConditionCollection(), dp, createColors4Series());

        this.dealDataPointLabel(dp, resolution);
    }

    /*
    *处理折线的渲染
     */
    private void dealFolderLine(GeneralPath linePath, DataSeries ds) {

        FoldLine line = new FoldLine(linePath);
        ds.setDrawImpl(line);
        LineStyleInfo lineInfo = line.getLineStyleInfo();
        // The line style is resolved by the conditions before the fill reads its colour and alpha,
        // so a filled series matches the colour its line would have.
        this.getConditionCollection().changeStyleConditionWithInfo(lineInfo, ds, createColors4Series());

        //根据是否填充，看坐标轴下部是否需要填充
        //相当于一个多边形  补上线就可以填充
        if (this.isFilled()) {
            ShapeGlyph shapeGlyph = new ShapeGlyph(linePath);
            ColorBackground background = ColorBackground.getInstance(lineInfo.getAttrLineColor().getSeriesColor());
            shapeGlyph.setBackground(background);
            //todo lineInfo能不能返回color
            shapeGlyph.setAlpha(lineInfo.getSeriesAttrAlpha().getAlpha());
            // This replaces the FoldLine set above, so a filled series is drawn as the filled
            // polygon.
            ds.setDrawImpl(shapeGlyph);

        }
    }

    /**
     * 得到DataPoint Label的位置
     *
     */
    @Override
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim,
                                                              Rectangle2D dpRect, int position) {
        // Labels are placed with the same rule as line-chart labels.
        return getDataPointLabelBoundsWithPosition4Line(labelPreDim, dpRect, position);
    }

    /**
     * 克隆方法
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        RadarPlotGlyph cloned = (RadarPlotGlyph) super.clone();
        if (radarAxisGlyph != null) {
            // The axis is copied so that laying out the clone does not move the original's axis.
            cloned.radarAxisGlyph = (RadarAxisGlyph) radarAxisGlyph.clone();
        }

        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        if (this.radarAxisGlyph != null) js.put("radarAxisGlyph", radarAxisGlyph.toJSONObject());
        js.put("isFilled", isFilled);
        // The colour is written as a CSS colour string.
        if (intervalColor != null) js.put("intervalColor", StableUtils.javaColorToCSSColor(intervalColor));
        return js;
    }


    public boolean equals(Object ob) {
        return ob instanceof RadarPlotGlyph && super.equals(ob)
                && ComparatorUtils.equals(((RadarPlotGlyph) ob).radarAxisGlyph, radarAxisGlyph)
                && ComparatorUtils.equals(((RadarPlotGlyph) ob).intervalColor, intervalColor)
                && ((RadarPlotGlyph) ob).isFilled == isFilled;
    }
}
