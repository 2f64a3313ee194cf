/*
 * Lays out and paints a Cartesian plot area holding up to three axes: an x (category) axis, a y
 * (value) axis and a second value axis. Layout runs four passes over the three axes in that order.
 * Each pass works on one shared rectangle that starts as the plot bounds, and that rectangle
 * becomes the plot bounds at the end. The passes can be followed by aligning the zero points of
 * the two value axes. Drawing paints the plot background, then interval stripes and grid lines,
 * then the series through the parent class, then the axes. The axes and both stripe colors are
 * also written to JSON and compared in equals.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.IntervalColorBackground;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.core.IteratorChain;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 笛卡尔图的绘图区管理器,父类是绘图区域管理器.
 */
public abstract class RectanglePlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = 5255907684426431466L;

    /**
     * Fractions of the value axis length. If the first value axis puts zero strictly between them,
     * the second axis is aligned to it; otherwise both axes move to the midpoint of their two zero
     * positions.
     */
    private static final double MIN_SECOND = 0.2;
    private static final double MAX_SECOND = 0.8;

    private AxisGlyph xAxisGlyph;
    private AxisGlyph yAxisGlyph;
    private AxisGlyph secondAxisGlyph;

    /**
     * Has no effect on layout or painting here; it is only written to JSON and compared in equals.
     */
    private boolean interactiveAxisTooltip = false;

    /**
     * Null means no horizontal stripes; paintYBackground checks this before painting. The vertical
     * color follows the same rule in paintXBackground.
     */
    private Color horizontalIntervalBackgroundColor;
    private Color verticalIntervalBackgroundColor = null;

    public RectanglePlotGlyph() {

    }

    /**
     * set the Y axis
     *
     * @param yAxisGlyph the Y axis glyph
     */
    public void setyAxisGlyph(AxisGlyph yAxisGlyph) {
        this.yAxisGlyph = yAxisGlyph;
    }

    /**
     * get the Y axis
     *
     * @return the y axis glyph
     */
    public AxisGlyph getyAxisGlyph() {
        return this.yAxisGlyph;
    }

    /**
     * 设置第二个y轴
     *
     * @param secondAxisGlyph 第二个y轴
     */
    public void setSecondAxisGlyph(AxisGlyph secondAxisGlyph) {
        this.secondAxisGlyph = secondAxisGlyph;
    }

    /**
     * 返回第二个y轴
     *
     * @return 第二个y轴
     */
    public AxisGlyph getSecondAxisGlyph() {
        return this.secondAxisGlyph;
    }

    /**
     * set the horizontal interval line background color.
     *
     * @param bgColor the background color
     */
    public void setHorizontalIntervalBackgroundColor(Color bgColor) {
        this.horizontalIntervalBackgroundColor = bgColor;
    }

    public void setVerticalIntervalBackgroundColor(Color color) {
        this.verticalIntervalBackgroundColor = color;
    }

    public void setInteractiveAxisTooltip(boolean interactiveAxisTooltip) {
        this.interactiveAxisTooltip = interactiveAxisTooltip;
    }

    /**
     * layout axis glyph
     *
     * @param resolution called in logic to layout axis glyph
     */
    @Override
    public void layoutAxisGlyph(int resolution) {
        // The x axis takes the category role and the y axis the first value role; any of the three
        // may be null.
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), resolution);
    }

    /**
     * @param categoryAxisGlyph      类别轴
     * @param valueAxisGlyph         y轴
     * @param secondValueAxisGlyph   第二个值轴
     * @param resolution             分辨率
     */
    protected void layoutDoubleAxisGlyph(AxisGlyph categoryAxisGlyph, AxisGlyph valueAxisGlyph, AxisGlyph secondValueAxisGlyph, int resolution) {
        // The zero bounds are the plot bounds before any axis takes space. The second rectangle is
        // handed to every axis in turn and never reassigned, so any change the axes make to it in
        // place is what setBounds receives at the end.
        Rectangle2D plotZeroBounds = getBounds();
        Rectangle2D plotBoundsLeftWithoutAxis = getBounds();

        // Each step finishes for all three axes before the next step starts. The rectangle that
        // calculateAxisGlyph sees has already been through both label steps for every axis.
        initAxisGlyphBoundsAndZeroBounds(categoryAxisGlyph, plotZeroBounds);
        initAxisGlyphBoundsAndZeroBounds(valueAxisGlyph, plotZeroBounds);
        initAxisGlyphBoundsAndZeroBounds(secondValueAxisGlyph, plotZeroBounds);

        dealPlotBoundsWithAxisGlyph(categoryAxisGlyph, plotBoundsLeftWithoutAxis, resolution);
        dealPlotBoundsWithAxisGlyph(valueAxisGlyph, plotBoundsLeftWithoutAxis, resolution);
        dealPlotBoundsWithAxisGlyph(secondValueAxisGlyph, plotBoundsLeftWithoutAxis, resolution);

        dealPlotBoundsWidthAxisInHorizontal(categoryAxisGlyph, plotBoundsLeftWithoutAxis);
        dealPlotBoundsWidthAxisInHorizontal(valueAxisGlyph, plotBoundsLeftWithoutAxis);
        dealPlotBoundsWidthAxisInHorizontal(secondValueAxisGlyph, plotBoundsLeftWithoutAxis);

        calculateAxisGlyphAttr(categoryAxisGlyph, plotBoundsLeftWithoutAxis);
        calculateAxisGlyphAttr(valueAxisGlyph, plotBoundsLeftWithoutAxis);
        calculateAxisGlyphAttr(secondValueAxisGlyph, plotBoundsLeftWithoutAxis);

        // Runs after calculateAxisGlyph because it reads the zero points that step sets up.
        dealSecondAxisGlyphWithZero(valueAxisGlyph, secondValueAxisGlyph);

        setBounds(plotBoundsLeftWithoutAxis); // 绘图区域

    }

    /**
     * A null axis is skipped here and in the three helpers below, so a plot without a second axis
     * lays out the same way.
     */
    protected void initAxisGlyphBoundsAndZeroBounds(AxisGlyph axisGlyph, Rectangle2D zeroBounds) {
        if (axisGlyph != null) {
            axisGlyph.setBounds(zeroBounds);
            axisGlyph.setPlotZeroBounds(zeroBounds);
        }

    }

    protected void dealPlotBoundsWithAxisGlyph(AxisGlyph axisGlyph, Rectangle2D plotLeftBounds, int resolution) {
        if (axisGlyph != null) {
            axisGlyph.dealPlotBoundsWithAxisLabel(plotLeftBounds, resolution);
        }
    }

    protected void dealPlotBoundsWidthAxisInHorizontal(AxisGlyph axisGlyph, Rectangle2D lastPlotBounds) {
        if (axisGlyph != null) {
            axisGlyph.dealPlotBoundsWithLabelInHorizontal(lastPlotBounds);
        }
    }

    protected void calculateAxisGlyphAttr(AxisGlyph axisGlyph, Rectangle2D endPlotBounds) {
        if (axisGlyph != null) {
            axisGlyph.calculateAxisGlyph(endPlotBounds);
        }
    }

    /**
     * 双坐标轴对齐0值处理
     * 1.左轴0值点处于轴长20%至80%之间时，第二个y轴的0值点对齐到左轴的0值点
     * 2.否则以两轴0值点的中间位置作为两轴共同的0值点
     *
     * @param valueAxisGlyph 左y轴
     * @param secondValueAxisGlyph 右y轴
     */
    private void dealSecondAxisGlyphWithZero(AxisGlyph valueAxisGlyph, AxisGlyph secondValueAxisGlyph) {
        // The second axis must be a ValueAxisGlyph or the cast throws. When it asks for alignment,
        // the first value axis must be non-null, because it is used without a check.
        if (secondValueAxisGlyph != null && ((ValueAxisGlyph) secondValueAxisGlyph).isAlignZeroValue()) {
            Point2D valueZeroPoint = valueAxisGlyph.getPointInBounds(0d);
            Point2D secondValueZeroPoint = secondValueAxisGlyph.getPointInBounds(0d);

            // A LEFT or RIGHT value axis runs vertically, so zero positions are compared by y; any
            // other position compares x.
            boolean isVertical = (valueAxisGlyph.getPosition() == AxisGlyph.LEFT) || (valueAxisGlyph.getPosition() == AxisGlyph.RIGHT);

            double valueY = isVertical ? valueZeroPoint.getY() : valueZeroPoint.getX();
            double secondValueY = isVertical ? secondValueZeroPoint.getY() : secondValueZeroPoint.getX();

            if (valueY != secondValueY) {
                Rectangle2D bounds = valueAxisGlyph.getBounds();

                double allLength = isVertical ? bounds.getHeight() : bounds.getWidth();
                // Example with an axis length of 400: a first zero at 200 lies between 80 and 320,
                // so only the second axis moves its zero to 200. A first zero at 50 and a second
                // at 150 fall outside that range, so both axes move to 100.
                if (valueY > allLength * MIN_SECOND && valueY < allLength * MAX_SECOND) {
                    dealAxisGlyphZeroPoint(secondValueAxisGlyph, isVertical, valueY);
                } else {
                    dealAxisGlyphZeroPoint(valueAxisGlyph, isVertical, (valueY + secondValueY) / 2);
                    dealAxisGlyphZeroPoint(secondValueAxisGlyph, isVertical, (valueY + secondValueY) / 2);
                }
            }
        }
    }

    /**
     * Shrinks the axis so its zero lands at suitableValue. The scale is chosen from which side of
     * the target the old zero lies on. When the two are equal, the scale stays 1 and the axis
     * length is reset to the full bounds length.
     */
    private void dealAxisGlyphZeroPoint(AxisGlyph axisGlyph, boolean isVertical, double suitableValue) {
        if (axisGlyph == null) {
            return;
        }
        Rectangle2D bounds = axisGlyph.getBounds();

        double allLength = isVertical ? bounds.getHeight() : bounds.getWidth();
        Point2D oldZeroPoint = axisGlyph.getPointInBounds(0d);

        double oldY = isVertical ? oldZeroPoint.getY() : oldZeroPoint.getX();
        double scale = 1d;
        // Example with length 400, old zero 300 and target 200: the scale is 2/3, so the origin
        // goes to 266.67, the axis length becomes 266.67 and the unit length shrinks by the same
        // factor.
        if (oldY > suitableValue) {
            scale = suitableValue / oldY;

            // Only the origin's second coordinate is set, even when isVertical is false; the first
            // coordinate is kept.
            Point2D oPoint = axisGlyph.getOrigin();
            oPoint.setLocation(oPoint.getX(), allLength * scale);
        } else if (oldY < suitableValue) {
            // Example with length 400, old zero 100 and target 200: the scale is
            // (400-200)/(400-100) = 2/3. The origin is left alone, and the length and unit length
            // shrink to two thirds.
            scale = (allLength - suitableValue) / (allLength - oldY);
        }

        axisGlyph.setAxisLength(allLength * scale);
        axisGlyph.setUnitLen(axisGlyph.getUnitLen() * scale);

    }

    /**
     * 获得当前数据系列对应的坐标轴
     *
     * @param seriesIndex 数据系列的索引
     * @return 数据系列对应的坐标轴
     */
    public AxisGlyph getSeriesAxisGlyph(int seriesIndex) {
        // The series must have an AttrAxisPosition condition, because the result is used without a
        // null check.
        AttrAxisPosition seriesAttr = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, getSeries(seriesIndex));

        String position = seriesAttr.getAxisPosition();

        // Only the exact string "RIGHT" selects the second axis; any other position maps the
        // series to the y axis.
        return ComparatorUtils.equals(position, "RIGHT") ? getSecondAxisGlyph() : getyAxisGlyph();
    }

    /**
     * 根据当前的绘图区管理器获得列长度例如在y轴左边的单位,水平轴上面的单位之类
     *
     * @param resolution 分辨率
     * @return 各坐标轴预留宽度之和
     */
    @Override
    public double getPreLeft4DataSheet(int resolution) {
        // Sums the width each present axis reserves beside the data sheet; a null axis adds 0.
        double first = xAxisGlyph == null ? 0d : xAxisGlyph.getPreLeftWidth4DataSheet(resolution);
        double second = yAxisGlyph == null ? 0d : yAxisGlyph.getPreLeftWidth4DataSheet(resolution);
        double third = secondAxisGlyph == null ? 0d : secondAxisGlyph.getPreLeftWidth4DataSheet(resolution);
        return first + second + third;
    }

    /**
     * Both line variants end in dealLinePath with linePaths. The curve variant first runs
     * ChartUtils.curveTo over the two paths.
     */
    protected void dealCurveLinePath(GeneralPath linePaths, GeneralPath curvePaths, DataSeries dataSeries) {
        ChartUtils.curveTo(linePaths, curvePaths);
        dealLinePath(linePaths, dataSeries);
    }

    protected void dealCommonLinePath(GeneralPath linePaths, DataSeries dataSeries) {
        dealLinePath(linePaths, dataSeries);
    }

    /**
     * 获取指定的图表数据表格
     *
     * @param dataSheet  图表数据表
     * @param legendItem 图例
     * @return 图表数据表图形管理器
     */
    protected DataSheetGlyph createSheetGlyphAndNotShowAxisGlyph(DataSheet dataSheet, LegendItem[] legendItem) {
        // The x axis is told to hide its attributes before the data sheet glyph is built; a null x
        // axis is skipped. The glyph takes its font, format and general info from the given data
        // sheet.
        AxisGlyph cateAxisGlyph = getxAxisGlyph();
        if (cateAxisGlyph != null) {
            cateAxisGlyph.notShowAllAttr();
        }
        DataSheetGlyph glyph = new DataSheetGlyph(this, legendItem);
        glyph.setFont(dataSheet.getFont());
        glyph.setFormat(dataSheet.getFormat());
        glyph.setGeneralInfo(dataSheet);
        return glyph;
    }

    /*
     * 用折线绘制数据系列,并设置其样式条件.
     */
    private void dealLinePath(GeneralPath linePaths, DataSeries dataSeries) {
        // Wraps the path in a FoldLine that becomes the series' drawing. It then applies the
        // line's style info to the series conditions, together with the colors generated for the
        // series.
        FoldLine foldLine = new FoldLine(linePaths);
        dataSeries.setDrawImpl(foldLine);
        LineStyleInfo info = foldLine.getLineStyleInfo();
        initCondition(info, dataSeries);
    }

    /**
     * 根据线型信息更新数据系列的样式条件
     *
     * @param info        条件属性信息
     * @param dataSeries  数据系列
     */
    private void initCondition(LineStyleInfo info, DataSeries dataSeries) {
        getConditionCollection().changeStyleConditionWithInfo(info, dataSeries, createColors4Series());
    }

    /**
     * set the X-axis
     *
     * @param xAxisGlyph the x axis glyph
     */
    public void setxAxisGlyph(AxisGlyph xAxisGlyph) {
        this.xAxisGlyph = xAxisGlyph;
    }

    /**
     * get the x axis
     *
     * @return the x axis glyph
     */
    public AxisGlyph getxAxisGlyph() {
        return this.xAxisGlyph;
    }

    @Override
    public double getPreGap4AxisTopUnit() {
        // Reserves 18 above the plot when either value axis shows a unit, and 0 when neither does
        // or both are null.
        return (!isAxisShowUnit(yAxisGlyph) && !isAxisShowUnit(secondAxisGlyph)) ? 0 : 18;
    }

    private boolean isAxisShowUnit(AxisGlyph axisGlyph) {
        return axisGlyph != null && axisGlyph.getShowUnit() != null;
    }

    @Override
    public double getPreGap4AxisRightUnit() {
        // Reserves 18 to the right only when the x axis exists and shows a unit.
        return (xAxisGlyph != null && xAxisGlyph.getShowUnit() != null) ? 18 : 0;
    }

    /**
     * 选中的子list
     *
     * @return 可选中的迭代器
     */
    @Override
    public Iterator selectableChildren() {
        // The chained order is alert value glyphs first, then the parent's children, then the
        // axes. Empty sources are left out of the chain.
        List list = new ArrayList();
        if (getxAxisGlyph() != null) {
            list.add(getxAxisGlyph());
        }
        if (getyAxisGlyph() != null) {
            list.add(getyAxisGlyph());
        }
        if (getSecondAxisGlyph() != null) {
            list.add(getSecondAxisGlyph());
        }

        ArrayList<ChartAlertValueGlyph> allAlertValue = new ArrayList<ChartAlertValueGlyph>();
        getAllAlertValueGlyph(allAlertValue);

        ArrayList<Iterator> iteratorList = new ArrayList<Iterator>();

        if (!allAlertValue.isEmpty()) {
            iteratorList.add(allAlertValue.iterator());
        }

        if (super.selectableChildren().hasNext()) {
            // Adds a new call's iterator rather than the one that was only checked with hasNext.
            iteratorList.add(super.selectableChildren());
        }

        if (!list.isEmpty()) {
            iteratorList.add(list.iterator());
        }

        return new IteratorChain(iteratorList.toArray(new Iterator[]{}));
    }

    private void getAllAlertValueGlyph(ArrayList<ChartAlertValueGlyph> list) {
        // Only axes that are ValueAxisGlyph instances contribute alert lines, taken in x, y,
        // second order. getAlertValues must not return null.
        AxisGlyph[] axisGlyph = {xAxisGlyph, yAxisGlyph, secondAxisGlyph};
        for (int i = 0; i < axisGlyph.length; i++) {
            if (axisGlyph[i] instanceof ValueAxisGlyph) {
                ValueAxisGlyph valueAxisGlyph = (ValueAxisGlyph) axisGlyph[i];
                ChartAlertValueGlyph[] alertValueGlyph = valueAxisGlyph.getAlertValues();

                for (int j = 0; j < alertValueGlyph.length; j++) {
                    list.add(alertValueGlyph[j]);
                }
            }
        }
    }

    /**
     * draw image
     *
     * @param g          the drawable
     * @param resolution for print
     */
    @Override
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;

        // Backgrounds and grid come first, then the parent draws the series, and the axes are
        // painted last so they sit on top.
        drawInfo(g);

        super.draw(g2d, resolution);

        // The axes draw in coordinates relative to the plot's top-left corner. The translation is
        // undone afterwards so later drawing on g is not shifted.
        g2d.translate(getBounds().getX(), getBounds().getY());

        drawAxisGlyph(xAxisGlyph, g, resolution);
        drawAxisGlyph(yAxisGlyph, g, resolution);
        drawAxisGlyph(secondAxisGlyph, g, resolution);

        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    private void drawAxisGlyph(AxisGlyph glyph, Graphics g, int resolution) {
        if (glyph != null) {
            glyph.draw(g, resolution);
        }
    }

    /**
     * 画图，只画全局背景和表格背景
     */
    @Override
    public void drawInfo(Graphics g) {

        paint(g);

        // double axis background should be drawn at first.
        paintXBackground(g);
        paintYBackground(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(getBounds().getX(), getBounds().getY());

        // The grid is drawn with the origin at the plot's corner, matching the coordinates the
        // axes use in draw.
        drawBackgroundGrid(g);

        g2d.translate(-getBounds().getX(), -getBounds().getY());

    }

    private void paintXBackground(Graphics g) {
        // Stripes repeat every getVerticalIntervalLength() pixels across the fill outline.
        // Painting them needs both x and y axes to be non-null.
        if (verticalIntervalBackgroundColor != null) {
            IntervalColorBackground xBackground = new IntervalColorBackground(this.verticalIntervalBackgroundColor, IntervalColorBackground.VERTICAL);
            xBackground.setIntervalLength(getVerticalIntervalLength());
            xBackground.paint(g, getOutline4Fill());
        }
    }

    private void paintYBackground(java.awt.Graphics g) {
        if (horizontalIntervalBackgroundColor != null) {
            IntervalColorBackground yBackground = new IntervalColorBackground(this.horizontalIntervalBackgroundColor, IntervalColorBackground.HORIZONTAL);
            yBackground.setIntervalLength(getHorizontalIntervalLength());
            yBackground.paint(g, getOutline4Fill());
        }
    }

    /**
     * When the x axis is horizontal (BOTTOM or TOP), horizontal stripes follow the y axis steps;
     * otherwise the x axis is the vertical one. Example: a unit length of 20 and a main unit of 5
     * give stripes 100 apart.
     */
    private double getHorizontalIntervalLength() {
        if (xAxisGlyph.getPosition() == AxisGlyph.BOTTOM || xAxisGlyph.getPosition() == AxisGlyph.TOP) {
            return yAxisGlyph.getUnitLen() * yAxisGlyph.getMainUnit();
        }
        return xAxisGlyph.getUnitLen() * xAxisGlyph.getMainUnit();
    }

    /**
     * Mirrors getHorizontalIntervalLength: vertical stripes follow whichever axis lies
     * horizontally.
     */
    private double getVerticalIntervalLength() {
        if (xAxisGlyph.getPosition() == AxisGlyph.BOTTOM || xAxisGlyph.getPosition() == AxisGlyph.TOP) {
            return xAxisGlyph.getUnitLen() * xAxisGlyph.getMainUnit();
        }
        return yAxisGlyph.getUnitLen() * yAxisGlyph.getMainUnit();
    }

    /**
     * draw the back ground grid
     *
     * @param g the drawable
     */
    public void drawBackgroundGrid(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Grid lines are drawn for y, x and then the second axis. Each is offset by its own axis
        // bounds inside the plot-relative coordinates.
        drawAxisGrid(yAxisGlyph, g2d);
        drawAxisGrid(xAxisGlyph, g2d);
        drawAxisGrid(secondAxisGlyph, g2d);
    }


    private void drawAxisGrid(AxisGlyph axisGlyph, Graphics2D g2d) {
        if (axisGlyph == null) {
            return;
        }
        Rectangle2D bounds = axisGlyph.getBounds();
        // An axis whose bounds are unset draws no grid instead of failing on the translate.
        if (bounds == null) {
            return;
        }
        g2d.translate(bounds.getX(), bounds.getY());
        axisGlyph.drawAxisGrid(g2d);
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    /**
     * @return 转换成JSONObject
     * @throws JSONException 如果转换时出错会抛出异常
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        // The tooltip flag is always written. Colors go in as CSS strings only when set, and each
        // axis adds its type and its JSON only when present.
        js.put("interactiveAxisTooltip", interactiveAxisTooltip);
        if (horizontalIntervalBackgroundColor != null) {
            js.put("horizontalIntervalBackgroundColor", StableUtils.javaColorToCSSColor(horizontalIntervalBackgroundColor));
        }
        if (verticalIntervalBackgroundColor != null) {
            js.put("verticalIntervalBackgroundColor", StableUtils.javaColorToCSSColor(verticalIntervalBackgroundColor));
        }
        if (xAxisGlyph != null) {
            js.put("xAxisGlyphType", xAxisGlyph.getJSAxisType());
            js.put("xAxisGlyph", xAxisGlyph.toJSONObject());
        }
        if (yAxisGlyph != null) {
            js.put("yAxisGlyphType", yAxisGlyph.getJSAxisType());
            js.put("yAxisGlyph", yAxisGlyph.toJSONObject());
        }
        if (secondAxisGlyph != null) {
            js.put("secondAxisGlyphType", secondAxisGlyph.getJSAxisType());
            js.put("secondAxisGlyph", secondAxisGlyph.toJSONObject());
        }
        return js;

    }

    /**
     * 判断是否对象相等，重写父类是对每个属性进行判断
     *
     * @param ob 对象
     * @return 如果相等返回真
     */
    @Override
    public boolean equals(Object ob) {
        // Besides the parent's state, compares all three axes, both stripe colors and the tooltip
        // flag.
        return ob instanceof RectanglePlotGlyph
                && super.equals(ob)
                && ComparatorUtils.equals(((RectanglePlotGlyph) ob).xAxisGlyph, this.xAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) ob).secondAxisGlyph, this.secondAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) ob).horizontalIntervalBackgroundColor, this.horizontalIntervalBackgroundColor)
                && ComparatorUtils.equals(((RectanglePlotGlyph) ob).verticalIntervalBackgroundColor, this.verticalIntervalBackgroundColor)
                && ComparatorUtils.equals(((RectanglePlotGlyph) ob).yAxisGlyph, this.yAxisGlyph)
                && ((RectanglePlotGlyph) ob).interactiveAxisTooltip == this.interactiveAxisTooltip;
    }

}
