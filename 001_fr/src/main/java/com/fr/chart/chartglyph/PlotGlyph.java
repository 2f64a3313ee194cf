/*
 * Base for chart plot areas. It owns the data series, the condition collection that styles them,
 * and the settings for tooltips, hyperlinks, refresh and null handling. Subclasses supply the two
 * layout steps and the type name, while this class gives them shared label placement, overlap
 * resolution, trend-line fitting and axis extension. draw moves to the plot corner and paints
 * series, then trend lines, then labels. dealPlotHotAttr fills a transient hyperlink list that
 * toJSONObject(Repository) exports, so it must run first for links to appear.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.TrendLine;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 绘图区形体: 数据系列以及它们的坐标轴等. 数据点等的坐标都相对于绘图区的左上角.
 * <p>
 * 画图前由图表布局(ChartGlyphLayout)确定绘图区的位置, 再调用layoutAxisGlyph和layoutDataSeriesGlyph生成各形体.
 */
public abstract class PlotGlyph extends RectangleGlyph {

    private static final long serialVersionUID = -2306434946000658574L;

    /**
     * 标签位置: 中间, 上方, 下方, 左边, 右边, 外侧带引导线
     */
    public static final int LABEL_CENTER = 1;
    public static final int LABEL_TOP = 2;
    public static final int LABEL_BOTTOM = 3;
    public static final int LABEL_LEFT = 4;
    public static final int LABEL_RIGHT = 5;
    /**
     * LABEL_OUTSIDE is placed like LABEL_RIGHT by the generic placement below; PiePlotGlyph
     * positions its outside labels with its own code.
     */
    public static final int LABEL_OUTSIDE = 6;

    /**
     * Distance between a shape's edge and a label placed beside it.
     */
    private static final double LABEL_GAP = 3;
    /**
     * Caps the downward shifts per label in dealLabelBoundsInOrder so the loop always ends.
     */
    private static final int MAX_LABEL_MOVE = 20;

    /**
     * Protected so subclasses read it directly.
     */
    protected int plotStyle = 0;
    private List seriesList = new ArrayList();
    /**
     * Starts as an empty collection; the setter accepts any value, and createColors4Series, clone
     * and toJSONObject handle null.
     */
    private ConditionCollection conditionCollection = new ConditionCollection();
    private NameJavaScriptGroup hotHyperLink;
    private AttrContents hotTooltipStyle;
    private int autoRefreshPerSecond = 0;
    private boolean seriesDragEnable = false;
    /**
     * Part of equals but not written by toJSONObject.
     */
    private boolean nullValueBreak = true;
    /**
     * Entries are Object[]{series index, point index, link string} built by dealPlotHotAttr.
     */
    private transient List hyperlinkList = new ArrayList();

    public PlotGlyph() {
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Restores the transient list, which default deserialization leaves null.
        hyperlinkList = new ArrayList();
    }

    // ------------------------- 系列 -------------------------

    public void addSeries(DataSeries series) {
        seriesList.add(series);
    }

    public DataSeries getSeries(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getSeriesSize() - 1.
        return (DataSeries) seriesList.get(index);
    }

    public int getSeriesSize() {
        return seriesList.size();
    }

    public void clearSeries() {
        seriesList.clear();
    }

    /**
     * 分类个数, 即数据点最多的系列的数据点个数
     */
    public int getCategoryCount() {
        // Example: series of 3 and 5 points give 5; no series gives 0.
        int count = 0;
        for (int i = 0; i < seriesList.size(); i++) {
            count = Math.max(count, getSeries(i).getDataPointCount());
        }
        return count;
    }

    // ------------------------- 属性 -------------------------

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public void setConditionCollection(ConditionCollection conditionCollection) {
        this.conditionCollection = conditionCollection;
    }

    /**
     * 绘图区风格(如渐变, 立体等), 由各图表自己解释
     */
    public int getPlotStyle() {
        return plotStyle;
    }

    public void setPlotStyle(int plotStyle) {
        this.plotStyle = plotStyle;
    }

    public NameJavaScriptGroup getHotHyperLink() {
        return hotHyperLink;
    }

    public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
        this.hotHyperLink = hotHyperLink;
    }

    public AttrContents getHotTooltipStyle() {
        return hotTooltipStyle;
    }

    public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
        this.hotTooltipStyle = hotTooltipStyle;
    }

    /**
     * 自动刷新的间隔(秒), 0为不刷新
     */
    public int getAutoRefreshPerSecond() {
        return autoRefreshPerSecond;
    }

    public void setAutoRefreshPerSecond(int autoRefreshPerSecond) {
        this.autoRefreshPerSecond = autoRefreshPerSecond;
    }

    public boolean isSeriesDragEnable() {
        return seriesDragEnable;
    }

    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    /**
     * 遇到空值时线是否断开
     */
    public boolean isNullValueBreak() {
        return nullValueBreak;
    }

    public void setNullValueBreak(boolean nullValueBreak) {
        this.nullValueBreak = nullValueBreak;
    }

    /**
     * 前台画图时需要处理提示和超链
     */
    public boolean isNeedDealHotHyperlink() {
        // True if either a hyperlink group or a tooltip style is set.
        return hotHyperLink != null || hotTooltipStyle != null;
    }

    /**
     * 系列的配色: 默认条件属性中有配色时用它, 否则用默认配色
     */
    public Color[] createColors4Series() {
        // Each missing step falls back: no collection, no default attribute, no fill style or a
        // fill with zero colours all lead to the default palette.
        ConditionAttr defaultAttr = conditionCollection == null ? null : conditionCollection.getDefaultAttr();
        DataSeriesCondition fill = defaultAttr == null ? null : defaultAttr.getExisted(AttrFillStyle.class);
        if (fill instanceof AttrFillStyle && ((AttrFillStyle) fill).getColorSize() > 0) {
            AttrFillStyle fillStyle = (AttrFillStyle) fill;
            // Example: a fill style with 4 colours yields a new array of those 4 in order.
            Color[] colors = new Color[fillStyle.getColorSize()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = fillStyle.getColorIndex(i);
            }
            return colors;
        }
        // Returns the shared default array itself, not a copy, so callers must not change its
        // entries.
        return ConditionAttrFactory.DEFAULT_COLORS;
    }

    /**
     * 数据点或系列满足条件的条件属性
     */
    public DataSeriesCondition getDataSeriesCondition(Class targetClass, Result result) {
        // The palette is rebuilt on each call and passed to the condition lookup.
        return conditionCollection.getDataSeriesCondition(targetClass, result, createColors4Series());
    }

    // ------------------------- 布局 -------------------------

    /**
     * 布局坐标轴, 并把绘图区缩小为除去坐标轴后的区域
     */
    public abstract void layoutAxisGlyph(int resolution);

    /**
     * 生成各数据点的形体和标签
     */
    public abstract void layoutDataSeriesGlyph(int resolution);

    /**
     * 前台js画图时区分绘图区类型
     */
    public abstract String getPlotGlyphType();

    /**
     * 数据表放在绘图区下方时, 数据表左边要留出的宽度
     */
    public double getPreLeft4DataSheet(int resolution) {
        // Returns 0 here; the two unit gaps below likewise reserve nothing.
        return 0;
    }

    /**
     * 坐标轴上方显示单位要留出的高度
     */
    public double getPreGap4AxisTopUnit() {
        return 0;
    }

    /**
     * 坐标轴右侧显示单位要留出的宽度
     */
    public double getPreGap4AxisRightUnit() {
        return 0;
    }

    /**
     * 判断x(相对于绘图区)是否在绘图区之外
     */
    protected boolean isDataPointXNotInPlotBounds(double x) {
        Rectangle2D bounds = getBounds();
        // Both edges count as inside. Example: width 400 makes -1 outside, 0 and 400 inside, 400.5
        // outside.
        return x < 0 || x > bounds.getWidth();
    }

    // ------------------------- 标签 -------------------------

    /**
     * 按标签条件中的位置放好数据点的标签(标签的文字在生成数据点时已确定). 值为空或没有形状时去掉标签
     *
     * @param dataPoint  数据点
     * @param resolution 分辨率
     */
    protected void dealDataPointLabel(DataPoint dataPoint, int resolution) {
        TextGlyph label = dataPoint.getDataLabel();
        if (label == null) {
            return;
        }
        // Labels of null values or shapeless points are removed so placement and drawing skip
        // them.
        if (dataPoint.isValueIsNull() || dataPoint.getShape() == null) {
            dataPoint.setDataLabel(null);
            return;
        }
        AttrContents contents = (AttrContents) conditionCollection.getDataSeriesCondition(AttrContents.class, dataPoint, null);
        // Without an AttrContents condition the label is centred.
        int position = contents == null ? LABEL_CENTER : contents.getPosition();
        Dimension2D dim = label.preferredDimension(resolution);
        // Bounds follow the shape's bounding box, so they share its plot-relative coordinates.
        label.setBounds(getDataPointLabelBoundsWithPosition(dim, dataPoint.getShape().getBounds2D(), position));
    }

    /**
     * 标签相对于数据点形状的位置
     *
     * @param labelPreDim   标签大小
     * @param dataPointRect 数据点形状的边界
     * @param position      标签位置
     * @return 标签的边界
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
        double w = labelPreDim.getWidth();
        double h = labelPreDim.getHeight();
        double cx = dataPointRect.getCenterX();
        double cy = dataPointRect.getCenterY();
        // Example: shape box (10, 50, 20, 100) with a 30 by 12 label gives, for LABEL_TOP, x = 20
        // - 15 = 5 and y = 50 - 12 - 3 = 35; LABEL_BOTTOM gives y = 150 + 3 = 153.
        switch (position) {
            case LABEL_TOP:
                return new Rectangle2D.Double(cx - w / 2, dataPointRect.getY() - h - LABEL_GAP, w, h);
            case LABEL_BOTTOM:
                return new Rectangle2D.Double(cx - w / 2, dataPointRect.getMaxY() + LABEL_GAP, w, h);
            case LABEL_LEFT:
                return new Rectangle2D.Double(dataPointRect.getX() - w - LABEL_GAP, cy - h / 2, w, h);
            case LABEL_RIGHT:
            case LABEL_OUTSIDE:
                return new Rectangle2D.Double(dataPointRect.getMaxX() + LABEL_GAP, cy - h / 2, w, h);
            // LABEL_CENTER and any unknown value centre the label on the shape.
            default:
                return new Rectangle2D.Double(cx - w / 2, cy - h / 2, w, h);
        }
    }

    /**
     * 折线等以点表示的数据点的标签位置: 中间以外的位置都离开标记一些, 默认在上方
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition4Line(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
        // Centre and outside both become top, so the label never covers the marker; the other
        // positions pass through unchanged.
        return getDataPointLabelBoundsWithPosition(labelPreDim, dataPointRect,
                position == LABEL_CENTER || position == LABEL_OUTSIDE ? LABEL_TOP : position);
    }

    /**
     * 按系列, 分类的顺序调整标签, 与前面的标签重叠时向下移开
     */
    protected void dealLabelBoundsInOrder() {
        // Holds the final bounds of labels already placed; each new label is checked against all
        // of them.
        List placed = new ArrayList();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                TextGlyph label = series.getDataPoint(j).getDataLabel();
                // Removed or unplaced labels take no part.
                if (label == null || label.getBounds() == null) {
                    continue;
                }
                Rectangle2D bounds = label.getBounds();
                // Moves the label down by its own height until it overlaps nothing or 20 moves are
                // made; after 20 it keeps the last position even if it still overlaps. Example: a
                // 12-high label at y 40 that hits a placed one goes to 52, then 64, and so on.
                for (int move = 0; move < MAX_LABEL_MOVE && intersectsAny(bounds, placed); move++) {
                    bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY() + bounds.getHeight(), bounds.getWidth(), bounds.getHeight());
                }
                label.setBounds(bounds);
                // Later labels, in series then point order, make way for this one, so earlier
                // series keep their positions.
                placed.add(bounds);
            }
        }
    }

    private static boolean intersectsAny(Rectangle2D bounds, List placed) {
        // Linear scan, so the whole pass grows with the square of the label count.
        for (int i = 0; i < placed.size(); i++) {
            if (bounds.intersects((Rectangle2D) placed.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按系列的趋势线条件, 用数据点的位置拟合出趋势线加到系列中
     *
     * @param xVal       数据点的横坐标(相对于绘图区)
     * @param yVal       数据点的纵坐标
     * @param dataSeries 系列
     */
    protected void trendLineFitting(double[] xVal, double[] yVal, DataSeries dataSeries) {
        // Old trend lines are removed first so repeated layouts add no duplicates, and a series
        // without an AttrTrendLine condition ends up with none.
        dataSeries.clearTrendLineGlyph();
        DataSeriesCondition condition = conditionCollection.getDataSeriesCondition(AttrTrendLine.class, dataSeries);
        if (!(condition instanceof AttrTrendLine)) {
            return;
        }
        AttrTrendLine attrTrendLine = (AttrTrendLine) condition;
        Rectangle2D bounds = getBounds();
        for (int i = 0; i < attrTrendLine.size(); i++) {
            TrendLine trendLine = attrTrendLine.get(i).getLine();
            // Entries without a line are skipped.
            if (trendLine == null) {
                continue;
            }
            TrendLineGlyph glyph = new TrendLineGlyph();
            glyph.setEquation(trendLine.getEquation());
            glyph.setSquare(trendLine.getSquare());
            glyph.setAverage(trendLine.getAverage());
            glyph.setLineStyleInfo(trendLine.getLineStyleInfo());
            // Fits to the supplied points, then builds the shape in a rectangle of the plot's size
            // at the origin, the same frame as the plot-relative inputs.
            glyph.fitting(xVal, yVal);
            glyph.drawShape(new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));
            dataSeries.addTrendLineGlyph(glyph);
        }
    }

    // ------------------------- 画图 -------------------------

    /**
     * 画绘图区的背景和边框
     */
    public void drawInfo(Graphics g) {
        // Unlike draw, applies no translation before painting.
        paint(g);
    }

    /**
     * 画系列, 趋势线和标签. 坐标相对于绘图区, 这里平移到绘图区的左上角
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle2D bounds = getBounds();
        // Series coordinates are plot-relative, so the origin moves to the plot corner for the
        // whole draw.
        g2d.translate(bounds.getX(), bounds.getY());
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawChartStyle(g2d);
            getSeries(i).draw(g2d, resolution);
        }
        // Trend lines and then labels are drawn in separate passes after every series, so labels
        // sit above all shapes and lines.
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawTrendLine(g2d, resolution);
        }
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawLabel(g2d, resolution);
        }
        // Undoes the translation so the caller's Graphics is unchanged.
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    /**
     * 画所有系列的标签
     */
    protected void drawLabel4Series(Graphics g, int resolution) {
        // Applies no translation, so the caller must already have moved the origin to the plot
        // corner.
        for (int i = 0; i < getSeriesSize(); i++) {
            getSeries(i).drawLabel(g, resolution);
        }
    }

    /**
     * 按趋势线向前, 向后预测的周期数扩展分类坐标轴的范围
     *
     * @param axisGlyph 分类坐标轴
     */
    public void axisExtendsMaxMinValueWithTrendLine(AxisGlyph axisGlyph) {
        // Takes the largest forward and backward periods over all trend lines of all series.
        // Example: forward 2 and backward 1 turn an axis of 0..10 into -1..12.
        int forward = 0;
        int backward = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeriesCondition condition = conditionCollection.getDataSeriesCondition(AttrTrendLine.class, getSeries(i));
            if (!(condition instanceof AttrTrendLine)) {
                continue;
            }
            AttrTrendLine trendLine = (AttrTrendLine) condition;
            for (int j = 0; j < trendLine.size(); j++) {
                forward = Math.max(forward, trendLine.get(j).getForward());
                backward = Math.max(backward, trendLine.get(j).getBackward());
            }
        }
        // The axis is left untouched when no trend line predicts ahead or behind.
        if (forward > 0 || backward > 0) {
            axisGlyph.setMinValue(axisGlyph.getMinValue() - backward);
            axisGlyph.setMaxValue(axisGlyph.getMaxValue() + forward);
        }
    }

    /**
     * 为前台画图准备提示和超链
     *
     * @param repo 当前请求
     */
    public void dealPlotHotAttr(Repository repo) {
        // Cleared first so links from an earlier call do not remain.
        hyperlinkList.clear();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dataPoint = series.getDataPoint(j);
                // Tooltips are stored on the points themselves; only hyperlinks go into the list.
                if (hotTooltipStyle != null) {
                    dataPoint.createHotTooltip(hotTooltipStyle);
                }
                if (hotHyperLink != null) {
                    String link = dataPoint.createDataPointHotHyperLink(hotHyperLink, repo);
                    // Points whose link comes back null get no entry.
                    if (link != null) {
                        hyperlinkList.add(new Object[]{new Integer(i), new Integer(j), link});
                    }
                }
            }
        }
    }

    public Iterator selectableChildren() {
        // Iterates over a copy of the list, so changing the series during iteration does not
        // disturb it.
        return new ArrayList(seriesList).iterator();
    }

    /**
     * 数据点形状的并集
     */
    public Shape getShape() {
        // Returns the plot bounds rectangle as the shape.
        return getBounds();
    }

    public boolean equals(Object ob) {
        // Compares settings, series, conditions, hyperlink group and tooltip style; the transient
        // hyperlink list is not part of equality.
        return ob instanceof PlotGlyph
                && super.equals(ob)
                && ((PlotGlyph) ob).plotStyle == plotStyle
                && ((PlotGlyph) ob).autoRefreshPerSecond == autoRefreshPerSecond
                && ((PlotGlyph) ob).seriesDragEnable == seriesDragEnable
                && ((PlotGlyph) ob).nullValueBreak == nullValueBreak
                && ComparatorUtils.equals(((PlotGlyph) ob).seriesList, seriesList)
                && ComparatorUtils.equals(((PlotGlyph) ob).conditionCollection, conditionCollection)
                && ComparatorUtils.equals(((PlotGlyph) ob).hotHyperLink, hotHyperLink)
                && ComparatorUtils.equals(((PlotGlyph) ob).hotTooltipStyle, hotTooltipStyle);
    }

    public Object clone() throws CloneNotSupportedException {
        PlotGlyph cloned = (PlotGlyph) super.clone();
        // Series, conditions and tooltip style are cloned so edits to the copy do not reach the
        // original; the hyperlink group is not replaced, and the hyperlink list gets a new list
        // holding the same entries.
        cloned.seriesList = new ArrayList();
        for (int i = 0; i < seriesList.size(); i++) {
            cloned.seriesList.add(getSeries(i).clone());
        }
        if (conditionCollection != null) {
            cloned.conditionCollection = (ConditionCollection) conditionCollection.clone();
        }
        if (hotTooltipStyle != null) {
            cloned.hotTooltipStyle = (AttrContents) hotTooltipStyle.clone();
        }
        cloned.hyperlinkList = new ArrayList(hyperlinkList);
        return cloned;
    }

    /**
     * 转成前台画图用的JSON, 含已准备好的超链
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject js = toJSONObject();
        // Adds a hyperlinks array only when dealPlotHotAttr has produced entries; each item
        // carries series, category and hyperlink.
        if (!hyperlinkList.isEmpty()) {
            JSONArray links = new JSONArray();
            for (int i = 0; i < hyperlinkList.size(); i++) {
                Object[] link = (Object[]) hyperlinkList.get(i);
                JSONObject jo = new JSONObject();
                jo.put("series", link[0]);
                jo.put("category", link[1]);
                jo.put("hyperlink", link[2]);
                links.put(jo);
            }
            js.put("hyperlinks", links);
        }
        return js;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        Rectangle2D bounds = getBounds();
        // Bounds are written only when they are not null.
        if (bounds != null) {
            JSONObject jb = new JSONObject();
            jb.put("x", bounds.getX());
            jb.put("y", bounds.getY());
            jb.put("width", bounds.getWidth());
            jb.put("height", bounds.getHeight());
            js.put("bounds", jb);
        }
        js.put("plotStyle", plotStyle);
        // categoryCount is computed from the series at export time.
        js.put("categoryCount", getCategoryCount());
        js.put("autoRefreshPerSecond", autoRefreshPerSecond);
        js.put("seriesDragEnable", seriesDragEnable);
        DataSeries[] series = (DataSeries[]) seriesList.toArray(new DataSeries[seriesList.size()]);
        JSONArray array = new JSONArray();
        for (int i = 0; i < series.length; i++) {
            array.put(series[i].toJSONObject());
        }
        js.put("series", array);
        if (conditionCollection != null) {
            // The condition export receives the same series array that was written above.
            js.put("conditionCollection", conditionCollection.toJSONObject(series));
        }
        if (hotTooltipStyle != null) {
            js.put("hotTooltipStyle", hotTooltipStyle.toJSONObject());
        }
        return js;
    }
}
