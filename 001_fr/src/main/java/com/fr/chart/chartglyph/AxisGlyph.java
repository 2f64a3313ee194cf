/*
 * Maps data values to pixel positions along one side of the plot area and draws the axis line,
 * arrow, ticks, labels and grid; subclasses supply the range, the tick values and the label text.
 * Layout and drawing share bounds, originPoint, axisLength and unitLength. calculateAxisGlyph sets
 * them and every position and draw method reads them, so it must run once the plot area is final.
 * dealPlotBoundsWithAxisLabel must come before dealPlotBoundsWithLabelInHorizontal, because
 * measuring the labels is what stores the end-label sizes the second step uses. Drawing runs draw,
 * then drawAxisLine, then drawTicks, then drawLabel for each sampled tick.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 坐标轴形体. 坐标轴放在绘图区的一边(position: 1上, 2左, 3下, 4右), 把值映射到绘图区中的位置.
 * <p>
 * 布局完成后坐标轴的bounds是相对于绘图区的区域(一般就是整个绘图区, 即(0, 0, 宽, 高)), 绘图区画图时已平移到其左上角.
 * getPoint2D给出相对于坐标轴bounds的位置, getPointInBounds给出相对于绘图区的位置.
 * 原点originPoint是交叉值(getCrossValue)所在的点, 值v的位置是 原点 + (v - 交叉值) * 单位长度.
 * <p>
 * 布局分四步: 设初始区域(setBounds, setPlotZeroBounds), 按标签留出位置(dealPlotBoundsWithAxisLabel),
 * 水平轴两端的标签留出位置(dealPlotBoundsWithLabelInHorizontal), 最后按剩下的区域计算(calculateAxisGlyph).
 */
public abstract class AxisGlyph extends SpecialGlyph {

    private static final long serialVersionUID = -5637215553734767565L;

    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;

    /**
     * 刻度线类型: 无, 向内, 向外, 交叉
     */
    public static final int TICK_MARK_NONE = 0;
    public static final int TICK_MARK_INSIDE = 1;
    public static final int TICK_MARK_OUTSIDE = 2;
    public static final int TICK_MARK_CROSS = 3;

    /**
     * Tick length in pixels. It is also the room layout reserves for ticks whenever tickMarkType
     * is not TICK_MARK_NONE.
     */
    protected static final int TICK_LENGTH = 5;
    /**
     * Layout reserves the full gap, but getLabelBounds places labels only half of it (2 pixels)
     * past the tick.
     */
    protected static final double LABEL_GAP = 4;
    private static final double ARROW_SIZE = 6;
    /**
     * Axes shorter than this many pixels get no ticks or labels in drawTicks.
     */
    private static final double MIN_AXIS_LENGTH = 15;

    /**
     * Any value other than LEFT, RIGHT or TOP is laid out and drawn like BOTTOM by the branches
     * below.
     */
    protected int position = BOTTOM;
    /**
     * Set by calculateAxisGlyph to (0, 0, plot width, plot height). getPointInBounds and draw
     * shift by its x and y.
     */
    protected Rectangle2D bounds = new Rectangle2D.Double();
    /**
     * The plot area before labels took any space. dealPlotBoundsWithLabelInHorizontal measures how
     * much room already lies between it and the shrunken plot area.
     */
    protected Rectangle2D plotZeroBounds = new Rectangle2D.Double();
    /**
     * Pixel position of getCrossValue(), relative to bounds; recomputed by calculateAxisGlyph.
     */
    protected Point2D originPoint = new Point2D.Double();
    protected double axisLength;
    /**
     * Pixels per unit of value. It stays 1 when the value range is empty, see
     * calculateAxisLengthUnit.
     */
    protected double unitLength = 1;
    protected double minValue = 0;
    protected double maxValue = 0;
    protected Format format;
    protected boolean isShowAxisLabel = true;
    protected TextAttr textAttr;
    /**
     * Sizes of the first and last sampled labels. getMaxLabelWidthAndInitStartEndLabelDim fills
     * them and dealPlotBoundsWithLabelInHorizontal reads them.
     */
    protected Dimension2D startLabelDim;
    protected Dimension2D endLabelDim;

    /**
     * 0 means drawAxisLine draws no axis line or arrow; other values go to GraphHelper.getStroke.
     */
    private int lineStyle = 1;
    private Color lineColor = Color.gray;
    private int tickMarkType = TICK_MARK_OUTSIDE;
    private int secTickMarkType = TICK_MARK_NONE;
    /**
     * 0 turns off grid lines, and so does a null mainGridColor.
     */
    private int mainGridStyle = 0;
    private Color mainGridColor;
    private int labelNumber = 0;
    private boolean drawBetweenTick = false;
    private boolean axisReversed = false;
    private boolean arrowShow = false;
    private String axisType;
    private String showUnit;
    private boolean customMinValue = false;
    private boolean customMaxValue = false;
    private boolean customMainUnit = false;
    private boolean customSecUnit = false;
    private double mainUnit = 1;
    private double secUnit = 0;

    public AxisGlyph() {
    }

    // ------------------------- 属性 -------------------------

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 是否竖着的坐标轴(在左边或右边)
     */
    public boolean isVertical() {
        return position == LEFT || position == RIGHT;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        // A copy is stored, so later changes to the caller's rectangle do not move the axis.
        this.bounds = (Rectangle2D) bounds.clone();
    }

    public void setPlotZeroBounds(Rectangle2D plotZeroBounds) {
        this.plotZeroBounds = (Rectangle2D) plotZeroBounds.clone();
    }

    public Point2D getOrigin() {
        return originPoint;
    }

    public void setOrigin(Point2D originPoint) {
        // Unlike setBounds, the point is kept as given, so changing it afterwards moves the axis
        // origin.
        this.originPoint = originPoint;
    }

    public double getAxisLength() {
        return axisLength;
    }

    public void setAxisLength(double axisLength) {
        this.axisLength = axisLength;
    }

    /**
     * 一个单位的值在坐标轴上的长度
     */
    public double getUnitLen() {
        return unitLength;
    }

    public void setUnitLen(double unitLength) {
        this.unitLength = unitLength;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public boolean isCustomMinValue() {
        return customMinValue;
    }

    public void setCustomMinValue(boolean customMinValue) {
        this.customMinValue = customMinValue;
    }

    public boolean isCustomMaxValue() {
        return customMaxValue;
    }

    public void setCustomMaxValue(boolean customMaxValue) {
        this.customMaxValue = customMaxValue;
    }

    public boolean isCustomMainUnit() {
        return customMainUnit;
    }

    public void setCustomMainUnit(boolean customMainUnit) {
        this.customMainUnit = customMainUnit;
    }

    public boolean isCustomSecUnit() {
        return customSecUnit;
    }

    public void setCustomSecUnit(boolean customSecUnit) {
        this.customSecUnit = customSecUnit;
    }

    /**
     * 主刻度单位
     */
    public double getMainUnit() {
        return mainUnit;
    }

    public void setMainUnit(BigDecimal mainUnit) {
        // Stored as a double, so digits beyond double precision are lost. The argument must not be
        // null.
        this.mainUnit = mainUnit.doubleValue();
    }

    public void setMainUnit(double mainUnit) {
        this.mainUnit = mainUnit;
    }

    public double getSecUnit() {
        return secUnit;
    }

    public void setSecUnit(double secUnit) {
        this.secUnit = secUnit;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public boolean isShowAxisLabel() {
        return isShowAxisLabel;
    }

    public void setShowAxisLabel(boolean isShowAxisLabel) {
        this.isShowAxisLabel = isShowAxisLabel;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public int getTickMarkType() {
        return tickMarkType;
    }

    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }

    public int getSecTickMarkType() {
        return secTickMarkType;
    }

    public void setSecTickMarkType(int secTickMarkType) {
        this.secTickMarkType = secTickMarkType;
    }

    public int getMainGridStyle() {
        return mainGridStyle;
    }

    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }

    public Color getMainGridColor() {
        return mainGridColor;
    }

    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }

    /**
     * 标签间隔: 每隔几个刻度画一个标签, 0表示自动(重叠的不画)
     */
    public int getLabelNumber() {
        return labelNumber;
    }

    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    /**
     * 数据点和标签是否在两个刻度之间(分类轴上的柱形图, 折线图)
     */
    public boolean isDrawBetweenTick() {
        return drawBetweenTick;
    }

    public void setDrawBetweenTick(boolean drawBetweenTick) {
        this.drawBetweenTick = drawBetweenTick;
    }

    /**
     * 是否逆序
     */
    public boolean hasAxisReversed() {
        return axisReversed;
    }

    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    public boolean isArrowShow() {
        return arrowShow;
    }

    public void setArrowShow(boolean arrowShow) {
        this.arrowShow = arrowShow;
    }

    /**
     * 坐标轴的类别(前台区分x轴, y轴等用)
     */
    public String getAxisType() {
        return axisType;
    }

    public void setAxisType(String axisType) {
        this.axisType = axisType;
    }

    /**
     * 显示的单位(如"万"), 没有时为null
     */
    public String getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    /**
     * 是否对数刻度, 只有数值轴可能是
     */
    public boolean isLog() {
        return false;
    }

    /**
     * 是否百分比, 只有数值轴可能是
     */
    public boolean isPercentage() {
        return false;
    }

    /**
     * 不显示坐标轴的线, 刻度, 标签和网格线. 用于数据表代替分类轴时
     */
    public void notShowAllAttr() {
        // A line and grid style of 0 make drawAxisLine and drawAxisGrid skip those parts. With
        // labels hidden and no ticks, dealPlotBoundsWithAxisLabel reserves no space at all.
        lineStyle = 0;
        tickMarkType = TICK_MARK_NONE;
        secTickMarkType = TICK_MARK_NONE;
        mainGridStyle = 0;
        isShowAxisLabel = false;
    }

    /**
     * 前台画坐标轴时用的类别名
     */
    public abstract String getJSAxisType();

    // ------------------------- 值和位置 -------------------------

    /**
     * 按自动计算出的最小最大值确定坐标轴的最小最大值和刻度单位
     *
     * @param autoMin 数据的最小值
     * @param autoMax 数据的最大值
     */
    public abstract void initMinMaxValue(double autoMin, double autoMax);

    /**
     * 第index个刻度(分类)对应的值
     */
    public int getTickIndex4Value(int index) {
        return index;
    }

    /**
     * 与另一坐标轴交叉的值, 也是原点的值
     */
    public double getCrossValue() {
        // Overriding this moves originPoint and every position returned by getPoint2D.
        return minValue;
    }

    /**
     * 画柱形等图形的起点的值
     */
    public double getCrossValueInPlot() {
        // By default bars and similar shapes start at the origin.
        return getCrossValue();
    }

    /**
     * 坐标轴箭头所在的值
     */
    public double getArrowValue() {
        // The axis line runs from minValue up to this value in both drawAxisLine and getShape.
        return maxValue;
    }

    /**
     * 计算单位长度
     */
    protected void calculateAxisLengthUnit() {
        // An empty or inverted range (max <= min) falls back to 1 pixel per unit instead of
        // dividing by zero. For example, a length of 200 over the values 0..50 gives 4.
        double range = maxValue - minValue;
        unitLength = range > 0 ? axisLength / range : 1;
    }

    /**
     * 值在坐标轴上的位置, 相对于绘图区
     */
    public Point2D getPoint2D(double value) {
        // Distance from the origin in pixels. Reversing the axis mirrors it about the origin.
        double offset = (value - getCrossValue()) * unitLength;
        if (hasAxisReversed()) {
            offset = -offset;
        }
        // Screen y grows downward, so larger values move up on a vertical axis. For example, with
        // origin (0, 100), unitLength 2 and cross value 0, value 25 maps to (0, 50).
        if (isVertical()) {
            return new Point2D.Double(originPoint.getX(), originPoint.getY() - offset);
        }
        return new Point2D.Double(originPoint.getX() + offset, originPoint.getY());
    }

    /**
     * 第index个分类的位置
     */
    public Point2D getPoint2D(int index) {
        // The index is used directly as a value, so category i sits i units past the cross value.
        return getPoint2D((double) index);
    }

    /**
     * 值在绘图区中的位置
     */
    public Point2D getPointInBounds(double value) {
        Point2D point = getPoint2D(value);
        // Adding the bounds corner turns an axis-relative position into a plot-relative one.
        return new Point2D.Double(point.getX() + bounds.getX(), point.getY() + bounds.getY());
    }

    public Point2D getPointInBounds(int index) {
        return getPointInBounds((double) index);
    }

    /**
     * 两个值在坐标轴上相距的长度
     */
    public double get2ValueLength(double value1, double value2) {
        Point2D p1 = getPoint2D(value1);
        Point2D p2 = getPoint2D(value2);
        // The absolute difference is taken, so the result is the same whether or not the axis is
        // reversed.
        return isVertical() ? Math.abs(p1.getY() - p2.getY()) : Math.abs(p1.getX() - p2.getX());
    }

    // ------------------------- 布局 -------------------------

    /**
     * 按标签的大小从绘图区中留出坐标轴的位置
     *
     * @param plotBounds 绘图区, 会被修改
     * @param resolution 分辨率
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int resolution) {
        // This call also records the first and last label sizes, which
        // dealPlotBoundsWithLabelInHorizontal relies on later.
        double labelSize = getMaxLabelWidthAndInitStartEndLabelDim(resolution);
        // Example: 30-pixel labels with outside ticks need 30 + 5 + 4 = 39. Hidden labels with
        // ticks shown still need 0 + 5 + 4 = 9.
        double need = labelSize + (tickMarkType == TICK_MARK_NONE ? 0 : TICK_LENGTH) + LABEL_GAP;
        // Only when both labels and ticks are off is no space kept, not even the gap.
        if (!isShowAxisLabel && tickMarkType == TICK_MARK_NONE) {
            need = 0;
        }
        double x = plotBounds.getX();
        double y = plotBounds.getY();
        double w = plotBounds.getWidth();
        double h = plotBounds.getHeight();
        // Left and top axes push the plot's corner inward, while right and bottom axes only shrink
        // its size. Width and height never go below 0.
        if (position == LEFT) {
            plotBounds.setRect(x + need, y, Math.max(0, w - need), h);
        } else if (position == RIGHT) {
            plotBounds.setRect(x, y, Math.max(0, w - need), h);
        } else if (position == TOP) {
            plotBounds.setRect(x, y + need, w, Math.max(0, h - need));
        } else {
            plotBounds.setRect(x, y, w, Math.max(0, h - need));
        }
    }

    /**
     * 水平的坐标轴, 标签在刻度上时, 两端的标签会超出绘图区一半, 这里留出位置
     *
     * @param plotBounds 绘图区, 会被修改
     */
    public void dealPlotBoundsWithLabelInHorizontal(Rectangle2D plotBounds) {
        // Vertical axes, labels between ticks and hidden labels do not overhang the ends, so
        // nothing is trimmed.
        if (isVertical() || isDrawBetweenTick() || !isShowAxisLabel) {
            return;
        }
        // On a reversed axis the last label sits at the left end, so the two sizes swap.
        Dimension2D leftDim = hasAxisReversed() ? endLabelDim : startLabelDim;
        Dimension2D rightDim = hasAxisReversed() ? startLabelDim : endLabelDim;
        double left = leftDim == null ? 0 : leftDim.getWidth() / 2;
        double right = rightDim == null ? 0 : rightDim.getWidth() / 2;
        // Only the part of the half-label not already covered by earlier insets is taken. For
        // example, a 40-wide start label needs 20; if the plot already begins 12 pixels right of
        // plotZeroBounds, 8 more is taken.
        double needLeft = Math.max(0, left - (plotBounds.getX() - plotZeroBounds.getX()));
        double needRight = Math.max(0, right - (plotZeroBounds.getMaxX() - plotBounds.getMaxX()));
        plotBounds.setRect(plotBounds.getX() + needLeft, plotBounds.getY(),
                Math.max(0, plotBounds.getWidth() - needLeft - needRight), plotBounds.getHeight());
    }

    /**
     * 按最后确定的绘图区计算坐标轴的长度, 单位长度和原点. 坐标轴的区域就是整个绘图区, 相对于绘图区为(0, 0, 宽, 高)
     *
     * @param plotBounds 绘图区
     */
    public void calculateAxisGlyph(Rectangle2D plotBounds) {
        // bounds and axisLength must be set before calculateAxisLengthUnit, which divides
        // axisLength by the value range.
        setBounds(new Rectangle2D.Double(0, 0, plotBounds.getWidth(), plotBounds.getHeight()));
        axisLength = isVertical() ? plotBounds.getHeight() : plotBounds.getWidth();
        calculateAxisLengthUnit();
        // Distance of the cross value from minValue. A reversed axis measures it from the far end
        // instead.
        double crossOffset = (getCrossValue() - minValue) * unitLength;
        double start = hasAxisReversed() ? axisLength - crossOffset : crossOffset;
        // Example for LEFT, plot 200x100, values 0..50, cross value 0: unitLength is 2, start is 0
        // and origin is (0, 100). When reversed, start is 100 and origin is (0, 0).
        if (position == LEFT) {
            originPoint = new Point2D.Double(0, plotBounds.getHeight() - start);
        } else if (position == RIGHT) {
            originPoint = new Point2D.Double(plotBounds.getWidth(), plotBounds.getHeight() - start);
        } else if (position == TOP) {
            originPoint = new Point2D.Double(start, 0);
        } else {
            originPoint = new Point2D.Double(start, plotBounds.getHeight());
        }
    }

    /**
     * 数据表放在绘图区下方时, 数据表左边要留出的宽度(竖着的坐标轴标签所占的宽)
     */
    public double getPreLeftWidth4DataSheet(int resolution) {
        if (position != LEFT) {
            return 0;
        }
        // Tick length is added whatever the tick type. For example, 30-pixel labels give 30 + 5 +
        // 4 = 39, and axes not on the left return 0.
        return getMaxLabelWidthAndInitStartEndLabelDim(resolution) + TICK_LENGTH + LABEL_GAP;
    }

    // ------------------------- 刻度和标签 -------------------------

    /**
     * 刻度线上标签的个数和文字
     */
    protected abstract List getTickValues();

    /**
     * 刻度值的标签文字
     */
    protected abstract String getLabelText(double value);

    /**
     * 标签相对刻度的偏移, 标签在刻度之间时为0.5
     */
    protected double getLabelOffset() {
        // Half a unit moves each label to the middle between its tick and the next one.
        return isDrawBetweenTick() ? 0.5 : 0;
    }

    /**
     * 采样间隔: 刻度太密时每隔几个刻度画一个
     */
    protected int getTickSamplingTime() {
        // A labelNumber of 0 or below samples every tick.
        return Math.max(1, labelNumber);
    }

    /**
     * 计算标签尺寸时的采样间隔
     */
    protected int getTickNumber4CalDim() {
        // By default, label measuring samples with the same step as label drawing.
        return getTickSamplingTime();
    }

    /**
     * 标签的尺寸(旋转后)
     */
    public Dimension2D getAxisLabelDim(String label, int resolution) {
        return GlyphUtils.calculateTextDimensionWithRotation(label, textAttr, resolution);
    }

    /**
     * 标签在坐标轴方向的垂直方向上所占的大小: 竖轴为宽, 横轴为高
     */
    protected double getAxisLabelWidth(String label, int resolution) {
        Dimension2D dim = getAxisLabelDim(label, resolution);
        // Only the extent across the axis matters for how much room the axis needs.
        return isVertical() ? dim.getWidth() : dim.getHeight();
    }

    /**
     * 返回最大标签宽度(竖轴)或高度(横轴), 并记录首尾标签的尺寸
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int resolution) {
        // Hidden labels need no room and leave startLabelDim and endLabelDim unchanged.
        if (!isShowAxisLabel) {
            return 0;
        }
        double max = 0;
        List values = getTickValues();
        // The step is read again on every pass. getTickValues must return Double elements.
        for (int i = 0; i < values.size(); i += getTickNumber4CalDim()) {
            String label = getLabelText(((Double) values.get(i)).doubleValue());
            Dimension2D dim = getAxisLabelDim(label, resolution);
            if (i == 0) {
                startLabelDim = dim;
            } else {
                endLabelDim = dim;
            }
            max = Math.max(max, getAxisLabelWidth(label, resolution));
        }
        return max;
    }

    /**
     * 标签所在的矩形
     *
     * @param value      刻度值
     * @param offset     相对刻度的偏移
     * @param label      标签
     * @param resolution 分辨率
     * @return 矩形
     */
    protected Rectangle2D getLabelBounds(double value, double offset, String label, int resolution) {
        Point2D point = getPoint2D(value + offset);
        Dimension2D dim = getAxisLabelDim(label, resolution);
        // With outside ticks, the label starts 5 + 2 = 7 pixels from the axis line.
        double gap = (tickMarkType == TICK_MARK_NONE ? 0 : TICK_LENGTH) + LABEL_GAP / 2;
        double x;
        double y;
        // Vertical axes center the label vertically on the tick and put it on the outer side.
        // Horizontal axes center it horizontally above or below the tick.
        if (position == LEFT) {
            x = point.getX() - gap - dim.getWidth();
            y = point.getY() - dim.getHeight() / 2;
        } else if (position == RIGHT) {
            x = point.getX() + gap;
            y = point.getY() - dim.getHeight() / 2;
        } else if (position == TOP) {
            x = point.getX() - dim.getWidth() / 2;
            y = point.getY() - gap - dim.getHeight();
        } else {
            x = point.getX() - dim.getWidth() / 2;
            y = point.getY() + gap;
        }
        return new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight());
    }

    /**
     * 画一个标签
     */
    protected void drawLabel(Graphics g, double value, double offset, String label, int resolution) {
        GlyphUtils.drawStrings(g, label, textAttr, getLabelBounds(value, offset, label, resolution), resolution);
    }

    /**
     * 画一个标签, 与已画的标签重叠时(且没有指定标签间隔)不画
     */
    protected void drawLabel(Graphics g, double value, double offset, String label, GeneralPath labelBoundsPath, int resolution) {
        Rectangle2D labelBounds = getLabelBounds(value, offset, label, resolution);
        // Overlap skipping applies only in automatic mode (labelNumber 0). Skipped labels are not
        // added to the path, so later labels are tested only against labels that were drawn.
        if (getLabelNumber() == 0 && labelBoundsPath.intersects(labelBounds)) {
            return;
        }
        labelBoundsPath.append(labelBounds, false);
        GlyphUtils.drawStrings(g, label, textAttr, labelBounds, resolution);
    }

    /**
     * 以centerPoint为中心, 按刻度类型得到刻度线
     */
    protected Line2D getTickLineByCenterPoint(Point2D centerPoint, int tickLength, int tickMarkType) {
        double inside = 0;
        double outside = 0;
        // Inside points into the plot and outside away from it. TICK_MARK_NONE leaves both at 0,
        // which gives a zero-length line.
        if (tickMarkType == TICK_MARK_INSIDE) {
            inside = tickLength;
        } else if (tickMarkType == TICK_MARK_OUTSIDE) {
            outside = tickLength;
        } else if (tickMarkType == TICK_MARK_CROSS) {
            inside = tickLength;
            outside = tickLength;
        }
        double x = centerPoint.getX();
        double y = centerPoint.getY();
        // A left axis sits at x 0 with the plot to its right, so inside is +x. For a bottom axis,
        // inside is -y (upward).
        if (position == LEFT) {
            return new Line2D.Double(x - outside, y, x + inside, y);
        } else if (position == RIGHT) {
            return new Line2D.Double(x - inside, y, x + outside, y);
        } else if (position == TOP) {
            return new Line2D.Double(x, y - outside, x, y + inside);
        }
        return new Line2D.Double(x, y - inside, x, y + outside);
    }

    /**
     * 某个值处的刻度线
     */
    protected Line2D getTickLine(double value, int tickLength, int tickMarkType) {
        return getTickLineByCenterPoint(getPoint2D(value), tickLength, tickMarkType);
    }

    protected void drawTickLine(Graphics g, Line2D line, BasicStroke stroke) {
        if (line == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(stroke);
        g2d.draw(line);
        g2d.setStroke(oldStroke);
    }

    /**
     * 某个值处穿过整个绘图区的网格线
     */
    public Line2D[] getGridLine(double value) {
        Point2D point = getPoint2D(value);
        // A vertical axis yields a horizontal line across the full bounds width; a horizontal axis
        // yields a vertical line across the full height.
        if (isVertical()) {
            return new Line2D[]{new Line2D.Double(0, point.getY(), bounds.getWidth(), point.getY())};
        }
        return new Line2D[]{new Line2D.Double(point.getX(), 0, point.getX(), bounds.getHeight())};
    }

    /**
     * 画网格线, g已平移到坐标轴区域的左上角
     */
    public void drawAxisGrid(Graphics g) {
        if (mainGridStyle == 0 || mainGridColor == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(mainGridColor);
        g2d.setStroke(GraphHelper.getStroke(mainGridStyle));
        // Grid lines go at every tick value; label sampling does not apply here.
        List values = getTickValues();
        for (int i = 0; i < values.size(); i++) {
            Line2D[] lines = getGridLine(((Double) values.get(i)).doubleValue());
            for (int j = 0; j < lines.length; j++) {
                g2d.draw(lines[j]);
            }
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * 坐标轴线, 相对于绘图区
     */
    public Shape getShape() {
        // These points are plot-relative, whereas drawAxisLine uses axis-relative points because
        // draw has already translated by the bounds corner.
        Point2D start = getPointInBounds(minValue);
        Point2D end = getPointInBounds(getArrowValue());
        return new Line2D.Double(start, end);
    }

    /**
     * 画坐标轴, g已平移到绘图区的左上角
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        // The translation is undone afterwards, so the caller's Graphics keeps its original
        // origin.
        g2d.translate(bounds.getX(), bounds.getY());
        drawAxisLine(g, resolution);
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    /**
     * 画坐标轴线和箭头, 再画刻度和标签
     */
    protected void drawAxisLine(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        // The arrow is drawn only along with the line. Ticks and labels are still drawn when the
        // line is off.
        if (lineColor != null && lineStyle != 0) {
            g2d.setPaint(lineColor);
            g2d.setStroke(GraphHelper.getStroke(lineStyle));
            Point2D start = getPoint2D(minValue);
            Point2D end = getPoint2D(getArrowValue());
            g2d.draw(new Line2D.Double(start, end));
            drawArrow(g2d, start, end);
        }
        drawTicks(g, resolution);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
    }

    /**
     * 在终点画箭头
     */
    protected void drawArrow(Graphics2D g2d, Point2D start, Point2D end) {
        if (!arrowShow) {
            return;
        }
        // Direction of the axis from start to end. The two back corners lie ARROW_SIZE behind the
        // tip, 30 degrees (PI/6) to either side, forming a filled triangle.
        double angle = Math.atan2(end.getY() - start.getY(), end.getX() - start.getX());
        GeneralPath arrow = new GeneralPath();
        arrow.moveTo((float) end.getX(), (float) end.getY());
        arrow.lineTo((float) (end.getX() - ARROW_SIZE * Math.cos(angle - Math.PI / 6)),
                (float) (end.getY() - ARROW_SIZE * Math.sin(angle - Math.PI / 6)));
        arrow.lineTo((float) (end.getX() - ARROW_SIZE * Math.cos(angle + Math.PI / 6)),
                (float) (end.getY() - ARROW_SIZE * Math.sin(angle + Math.PI / 6)));
        arrow.closePath();
        g2d.fill(arrow);
    }

    /**
     * 画刻度线和标签. 标签与已画的重叠时不画(没有指定标签间隔时)
     */
    protected void drawTicks(Graphics g, int resolution) {
        if (axisLength < MIN_AXIS_LENGTH) {
            return;
        }
        BasicStroke mainStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        List values = getTickValues();
        // Tick lines are drawn at every tick value; sampling applies only to labels.
        if (tickMarkType != TICK_MARK_NONE) {
            for (int i = 0; i < values.size(); i++) {
                drawTickLine(g, getTickLine(((Double) values.get(i)).doubleValue(), TICK_LENGTH, tickMarkType), mainStroke);
            }
        }
        if (!isShowAxisLabel) {
            return;
        }
        GeneralPath boundsPath = new GeneralPath();
        double offset = getLabelOffset();
        int step = getTickSamplingTime();
        // With labels between ticks, n ticks bound n - 1 gaps, so the last tick gets no label.
        int count = isDrawBetweenTick() ? values.size() - 1 : values.size();
        // For example, 10 ticks with labelNumber 3 get labels at indices 0, 3, 6 and 9.
        for (int i = 0; i < count; i += step) {
            double value = ((Double) values.get(i)).doubleValue();
            drawLabel(g, value, offset, getLabelText(value), boundsPath, resolution);
        }
    }

    // ------------------------- 其他 -------------------------

    /**
     * 以Double列表的形式返回 从start开始每次加step直到end(含)的值
     */
    protected static List createValueList(double start, double end, double step) {
        List list = new ArrayList();
        // A non-positive step would never reach end, so only start is returned.
        if (step <= 0) {
            list.add(new Double(start));
            return list;
        }
        // The 1e-9 absorbs floating-point error: 0.3 / 0.1 evaluates to 2.9999999999999996, which
        // would otherwise floor to 2 and drop the end value. For example, 0 to 10 by 2.5 gives 0,
        // 2.5, 5, 7.5 and 10.
        int count = (int) Math.floor((end - start) / step + 1e-9);
        for (int i = 0; i <= count; i++) {
            list.add(new Double(start + i * step));
        }
        return list;
    }

    public boolean equals(Object ob) {
        if (!(ob instanceof AxisGlyph)) {
            return false;
        }
        AxisGlyph axis = (AxisGlyph) ob;
        // Compares range, style and label settings. Custom flags, units, arrow, axis type,
        // secondary tick type, origin and bounds are not compared.
        return axis.position == position
                && axis.minValue == minValue
                && axis.maxValue == maxValue
                && axis.lineStyle == lineStyle
                && axis.tickMarkType == tickMarkType
                && axis.mainGridStyle == mainGridStyle
                && axis.labelNumber == labelNumber
                && axis.drawBetweenTick == drawBetweenTick
                && axis.axisReversed == axisReversed
                && axis.isShowAxisLabel == isShowAxisLabel
                && ComparatorUtils.equals(axis.lineColor, lineColor)
                && ComparatorUtils.equals(axis.mainGridColor, mainGridColor)
                && ComparatorUtils.equals(axis.textAttr, textAttr)
                && ComparatorUtils.equals(axis.format, format)
                && ComparatorUtils.equals(axis.showUnit, showUnit);
    }

    public Object clone() throws CloneNotSupportedException {
        // Geometry and text settings are copied, so running layout on the clone does not move this
        // axis.
        AxisGlyph cloned = (AxisGlyph) super.clone();
        cloned.bounds = (Rectangle2D) bounds.clone();
        cloned.plotZeroBounds = (Rectangle2D) plotZeroBounds.clone();
        cloned.originPoint = (Point2D) originPoint.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        // Colors are written as CSS strings. lineColor, mainGridColor, textAttr and showUnit are
        // left out when null.
        JSONObject js = super.toJSONObject();
        js.put("axisType", getJSAxisType());
        js.put("position", position);
        js.put("bounds", rect2JS(bounds));
        js.put("originX", originPoint.getX());
        js.put("originY", originPoint.getY());
        js.put("axisLength", axisLength);
        js.put("unitLength", unitLength);
        js.put("minValue", minValue);
        js.put("maxValue", maxValue);
        js.put("mainUnit", mainUnit);
        js.put("lineStyle", lineStyle);
        if (lineColor != null) {
            js.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
        }
        js.put("tickMarkType", tickMarkType);
        js.put("mainGridStyle", mainGridStyle);
        if (mainGridColor != null) {
            js.put("mainGridColor", StableUtils.javaColorToCSSColor(mainGridColor));
        }
        js.put("isShowAxisLabel", isShowAxisLabel);
        js.put("labelNumber", labelNumber);
        js.put("drawBetweenTick", drawBetweenTick);
        js.put("axisReversed", axisReversed);
        if (textAttr != null) {
            js.put("textAttr", textAttr.toJSONObject());
        }
        if (showUnit != null) {
            js.put("showUnit", showUnit);
        }
        return js;
    }

    private static JSONObject rect2JS(Rectangle2D rect) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("x", rect.getX());
        js.put("y", rect.getY());
        js.put("width", rect.getWidth());
        js.put("height", rect.getHeight());
        return js;
    }
}
