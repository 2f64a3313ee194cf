/*
 * Lays out and draws pie charts. layoutDataSeriesGlyph walks the categories: for each it computes
 * a radius from the cell size and the outside label sizes, then builds one PIE arc glyph and the
 * label bounds for every data point. After all categories are done, overlapping labels are pushed
 * down by the shared PlotGlyph routine. Only then are lead lines built, so they end at the labels'
 * final positions. The radius field and the transient lead-line list are state shared between
 * layout and draw, and all geometry is relative to the plot's top-left corner.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.AttrContents;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 饼图的绘图区: 每个分类一个饼, 饼在绘图区中横向等分的格子中居中, 每个系列是饼的一块.
 * 扇区从12点方向起逆时针排列. 标签在扇区内部, 或在外侧用引导线连到扇区.
 */
public class PiePlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = 6107233513314451873L;

    /**
     * Degrees in a full circle; a slice's extent is its share times this, e.g. a share of 0.25
     * gives 90.
     */
    protected static final double CIR_ANGLE = 360;
    /**
     * Arc2D measures degrees from 3 o'clock with positive extents running counterclockwise, so 90
     * is 12 o'clock.
     */
    protected static final double START_ANGLE = 90;
    /**
     * The pie may use up to this share of the half-cell size, less the label space; see
     * deal4BestRad.
     */
    private static final double RADIUS_PERCENT = 0.8;
    /**
     * Inside labels are centred on the slice's mid-angle at this multiple of the radius, outside
     * labels are anchored at 1.15 times it, and lead lines start at 1.02 times it, just past the
     * rim.
     */
    private static final double INSIDE_LABEL_RADIUS = 0.6;
    private static final double OUTSIDE_LABEL_RADIUS = 1.15;
    private static final double LEAD_LINE_START = 1.02;

    /**
     * 饼的半径
     */
    protected double radius;
    /**
     * Largest outside-label size of the category being laid out, rebuilt by initLabelData.
     */
    private transient Dimension2D maxLabelDim = new DoubleDimension2D(0, 0);
    /**
     * Line2D lead lines in plot-relative coordinates, filled during layout and painted by draw.
     */
    private transient List leadLineList = new ArrayList();

    public PiePlotGlyph() {
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Default deserialization leaves transient fields null, so both are recreated empty before
        // layout or draw can use them.
        in.defaultReadObject();
        maxLabelDim = new DoubleDimension2D(0, 0);
        leadLineList = new ArrayList();
    }

    /**
     * 饼图没有坐标轴, 绘图区就是整个区域
     */
    public void layoutAxisGlyph(int resolution) {
        // 没有坐标轴, 不需要从绘图区中留出位置
    }

    public void layoutDataSeriesGlyph(int resolution) {
        // Cleared first so repeated layouts do not pile up lines from earlier passes.
        leadLineList.clear();
        for (int categoryIndex = 0; categoryIndex < getCategoryCount(); categoryIndex++) {
            // initLabelData must run before dealWithDataSeries for the same category, because it
            // sets the radius that the arcs and label positions read.
            initLabelData(categoryIndex, resolution);
            dealWithDataSeries(categoryIndex, resolution);
        }
        // Overlap resolution runs over all categories at once, and lead lines are built after it
        // so each line ends at the label's shifted position.
        dealLabelBoundsInOrder();
        dealLeadLineSeries();
    }

    /**
     * 分类格子的中心
     */
    protected Point2D getCategoryCenter(int categoryIndex) {
        Rectangle2D bounds = getBounds();
        // Math.max(1, ...) avoids dividing by zero when there are no categories. Example: width
        // 600 and 3 categories give cells 200 wide, so category 1 is centred at x = 300, y = half
        // the height.
        double cellWidth = bounds.getWidth() / Math.max(1, getCategoryCount());
        return new Point2D.Double(cellWidth * categoryIndex + cellWidth / 2, bounds.getHeight() / 2);
    }

    /**
     * 记录这个分类中标签的最大尺寸, 并据此确定饼的半径
     */
    protected void initLabelData(int categoryIndex, int resolution) {
        double width = 0;
        double height = 0;
        // Only outside labels count, since inside labels sit within the slice and need no room
        // around the pie.
        for (int i = 0; i < getSeriesSize(); i++) {
            DataPoint dataPoint = getSeries(i).getDataPoint(categoryIndex);
            if (isOutsideLabel(dataPoint)) {
                Dimension2D dim = getLabelDim(dataPoint, resolution);
                width = Math.max(width, dim.getWidth());
                height = Math.max(height, dim.getHeight());
            }
        }
        maxLabelDim = new DoubleDimension2D(width, height);
        Rectangle2D bounds = getBounds();
        double cellWidth = bounds.getWidth() / Math.max(1, getCategoryCount());
        // The pie fits the smaller of cell width and plot height; e.g. a 200-wide cell in a
        // 300-high plot passes 100 to deal4BestRad.
        radius = deal4BestRad(Math.min(cellWidth, bounds.getHeight()) / 2, categoryIndex);
    }

    /**
     * 按格子的大小(一半)得到合适的半径: 留出外侧标签的位置
     */
    protected double deal4BestRad(double resultD, int categoryIndex) {
        // The larger label side is taken as the room needed on every side of the pie.
        double labelSpace = Math.max(maxLabelDim.getWidth(), maxLabelDim.getHeight());
        // Shrinks the pie by the label space but never below 20% of resultD. Example: resultD 100
        // with labels 30 by 15 gives max(20, 80 - 30) = 50; with a 70-wide label it gives max(20,
        // 10) = 20.
        return Math.max(resultD * (1 - RADIUS_PERCENT), resultD * RADIUS_PERCENT - labelSpace);
    }

    /**
     * 画出这个分类中每个系列的扇区, 并放好标签
     */
    protected void dealWithDataSeries(int categoryIndex, int resolution) {
        // The palette is built once per category and shared by all its slices.
        Color[] colors = createColors4Series();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataPoint dataPoint = getSeries(i).getDataPoint(categoryIndex);
            // A null value gets no glyph and loses its label, so nothing is drawn for it.
            if (dataPoint.isValueIsNull()) {
                dataPoint.setDrawImpl(null);
                dataPoint.setDataLabel(null);
                continue;
            }
            Shape shape = getArc2D(dataPoint);
            // A null shape leaves the point without a glyph; its label is kept but not positioned.
            if (shape == null) {
                dataPoint.setDrawImpl(null);
                continue;
            }
            ShapeGlyph glyph = new ShapeGlyph(shape);
            // Conditions are applied with this point and the category palette before the glyph is
            // attached.
            glyph.dealCondition(getConditionCollection(), dataPoint, colors);
            dataPoint.setDrawImpl(glyph);
            // With a null path the bounds are only set on the label, not collected.
            dealLabelBounds(dataPoint, resolution, null);
        }
    }

    /**
     * 数据点的扇区
     */
    protected Shape getArc2D(DataPoint dataPoint) {
        int categoryIndex = dataPoint.getCategoryIndex();
        int seriesIndex = dataPoint.getSeriesIndex();
        // The start angle adds up the shares of all earlier series, so slice order follows series
        // order.
        return getDataPointShape(getCategoryCenter(categoryIndex), getSeriesStartAngle(categoryIndex, seriesIndex),
                radius, seriesIndex, categoryIndex);
    }

    /**
     * 扇区的形状
     */
    protected Shape getDataPointShape(Point2D centerPoint, double startAngle, double radius, int seriesIndex, int categoryIndex) {
        // The bounding square is centred on the category centre and Arc2D.PIE closes the arc
        // through that centre. Example: centre (300, 150), radius 100 and share 0.25 give a square
        // at (200, 50) with side 200 and a 90 degree extent.
        return new Arc2D.Double(centerPoint.getX() - radius, centerPoint.getY() - radius, radius * 2, radius * 2,
                startAngle, getPercent(seriesIndex, categoryIndex) * CIR_ANGLE, Arc2D.PIE);
    }

    /**
     * 分类中所有系列的值(绝对值)之和
     */
    protected double getTotalValue(int categoryIndex) {
        double total = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            DataPoint dataPoint = getSeries(i).getDataPoint(categoryIndex);
            if (!dataPoint.isValueIsNull()) {
                // Magnitudes are summed, so a negative value still gets a slice of its size; e.g.
                // 3, -1 and null give a total of 4.
                total += Math.abs(dataPoint.getValue());
            }
        }
        return total;
    }

    /**
     * 系列的值在分类中所占的比例
     */
    protected double getPercent(int seriesIndex, int categoryIndex) {
        double total = getTotalValue(categoryIndex);
        // All-null or all-zero categories give 0 instead of dividing by zero, so every slice has
        // zero extent.
        if (total <= 0) {
            return 0;
        }
        DataPoint dataPoint = getSeries(seriesIndex).getDataPoint(categoryIndex);
        // Example: value -3 in a total of 4 gives 0.75; a null value gives 0.
        return dataPoint.isValueIsNull() ? 0 : Math.abs(dataPoint.getValue()) / total;
    }

    /**
     * 扇区的起始角度(度, 逆时针): 12点方向加上前面各扇区的角度
     */
    protected double getSeriesStartAngle(int categoryIndex, int seriesIndex) {
        double angle = START_ANGLE;
        for (int i = 0; i < seriesIndex; i++) {
            // Example: shares 0.25 and 0.5 for series 0 and 1 make series 2 start at 90 + 90 + 180
            // = 360; angles can pass 360, which dealLeadLineSeries reduces with a modulo.
            angle += getPercent(i, categoryIndex) * CIR_ANGLE;
        }
        return angle;
    }

    /**
     * 扇区中线的角度
     */
    protected double getHalfAngle(double startAngle, int categoryIndex, int seriesIndex) {
        // Example: start 90 and share 0.25 give a mid-angle of 135, the upper left.
        return startAngle + getPercent(seriesIndex, categoryIndex) * CIR_ANGLE / 2;
    }

    /**
     * 标签的大小, 没有标签时为0
     */
    protected Dimension2D getLabelDim(DataPoint dataPoint, int resolution) {
        TextGlyph label = dataPoint.getDataLabel();
        // Uses the label's preferred size at this resolution.
        return label == null ? new DoubleDimension2D(0, 0) : label.preferredDimension(resolution);
    }

    /**
     * 标签是否放在饼的外侧(带引导线)
     */
    protected boolean isOutsideLabel(DataPoint dataPoint) {
        if (dataPoint.getDataLabel() == null) {
            // A point without a label is never outside. With no AttrContents condition the label
            // stays inside; otherwise a guide line or the LABEL_OUTSIDE position puts it outside.
            return false;
        }
        AttrContents contents = (AttrContents) getConditionCollection().getDataSeriesCondition(AttrContents.class, dataPoint, null);
        return contents != null && (contents.isShowGuidLine() || contents.getPosition() == LABEL_OUTSIDE);
    }

    /**
     * 放好数据点的标签: 外侧的按扇区中线放在饼外, 否则放在扇区内
     */
    protected void dealLabelBounds(DataPoint dataPoint, int resolution, GeneralPath labelPath) {
        TextGlyph label = dataPoint.getDataLabel();
        if (label == null) {
            return;
        }
        // Inside labels are placed by dealInsideLabelBounds and never added to labelPath.
        if (!isOutsideLabel(dataPoint)) {
            dealInsideLabelBounds(dataPoint, resolution);
            return;
        }
        int categoryIndex = dataPoint.getCategoryIndex();
        int seriesIndex = dataPoint.getSeriesIndex();
        double angle = Math.toRadians(getHalfAngle(getSeriesStartAngle(categoryIndex, seriesIndex), categoryIndex, seriesIndex));
        Point2D center = getCategoryCenter(categoryIndex);
        Dimension2D dim = getLabelDim(dataPoint, resolution);
        double x = center.getX() + radius * OUTSIDE_LABEL_RADIUS * Math.cos(angle);
        // Y is subtracted because screen y grows downward while Arc2D angles run counterclockwise.
        double y = center.getY() - radius * OUTSIDE_LABEL_RADIUS * Math.sin(angle);
        // On the right half the label starts at the anchor and on the left it ends there, so text
        // extends away from the pie. Example: radius 100, mid-angle 180 and width 40 put the
        // anchor at centre x - 115 and the label from x - 155 to x - 115.
        x = Math.cos(angle) >= 0 ? x : x - dim.getWidth();
        // The label is centred vertically on the anchor.
        Rectangle2D bounds = new Rectangle2D.Double(x, y - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
        label.setBounds(bounds);
        if (labelPath != null) {
            // The bounds are appended without connecting them to earlier segments of the path.
            labelPath.append(bounds, false);
        }
    }

    /**
     * 标签放在扇区内, 位于中线上离圆心0.6倍半径处
     */
    protected void dealInsideLabelBounds(DataPoint dataPoint, int resolution) {
        TextGlyph label = dataPoint.getDataLabel();
        int categoryIndex = dataPoint.getCategoryIndex();
        int seriesIndex = dataPoint.getSeriesIndex();
        double angle = Math.toRadians(getHalfAngle(getSeriesStartAngle(categoryIndex, seriesIndex), categoryIndex, seriesIndex));
        Point2D center = getCategoryCenter(categoryIndex);
        Dimension2D dim = getLabelDim(dataPoint, resolution);
        // Example: radius 100 and mid-angle 90 centre the label at (centre x, centre y - 60).
        double x = center.getX() + radius * INSIDE_LABEL_RADIUS * Math.cos(angle);
        double y = center.getY() - radius * INSIDE_LABEL_RADIUS * Math.sin(angle);
        label.setBounds(new Rectangle2D.Double(x - dim.getWidth() / 2, y - dim.getHeight() / 2, dim.getWidth(), dim.getHeight()));
    }

    /**
     * 标签与扇区不相交时不需要引导线
     */
    protected boolean isNotNeedMoveChangeLabelRadius(Shape pie, Rectangle2D labelBounds) {
        // Also true when either argument is null.
        return pie == null || labelBounds == null || !pie.intersects(labelBounds);
    }

    /**
     * 为所有外侧标签画引导线
     */
    public void dealLeadLineSeries() {
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            // j is both the point index and the category index passed to the angle methods.
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dataPoint = series.getDataPoint(j);
                if (isOutsideLabel(dataPoint) && dataPoint.getShape() != null) {
                    double angle = getHalfAngle(getSeriesStartAngle(j, i), j, i);
                    // The modulo brings accumulated angles above 360 back into range before the
                    // line is built.
                    dealLeadLine(dataPoint.getShape(), dataPoint, angle % CIR_ANGLE);
                }
            }
        }
    }

    /**
     * 从扇区边缘(中线处)到标签的引导线
     *
     * @param pie       扇区形状
     * @param dataPoint 数据点
     * @param angle     中线角度(度)
     */
    protected void dealLeadLine(Shape pie, DataPoint dataPoint, double angle) {
        TextGlyph label = dataPoint.getDataLabel();
        // Skips points with no label, unplaced label bounds or no shape.
        if (label == null || label.getBounds() == null || pie == null) {
            return;
        }
        Rectangle2D pieBounds = pie.getBounds2D();
        Rectangle2D labelBounds = label.getBounds();
        double r = radius;
        Point2D center = getCategoryCenter(dataPoint.getCategoryIndex());
        double rad = Math.toRadians(angle);
        // The line starts on the slice's mid-angle just outside the rim. Example: radius 100 and
        // angle 0 start it at centre x + 102.
        Point2D start = new Point2D.Double(center.getX() + Math.min(r, radius) * LEAD_LINE_START * Math.cos(rad),
                center.getY() - Math.min(r, radius) * LEAD_LINE_START * Math.sin(rad));
        // Ends at the label's near edge at its vertical centre: the left edge for right-half
        // labels, the right edge for left-half ones, matching the anchoring in dealLabelBounds.
        Point2D end = new Point2D.Double(Math.cos(rad) >= 0 ? labelBounds.getX() : labelBounds.getMaxX(), labelBounds.getCenterY());
        leadLineList.add(new Line2D.Double(start, end));
    }

    /**
     * 画背景, 扇区, 标签和引导线
     */
    public void draw(Graphics g, int resolution) {
        // Background first, then the inherited draw paints series, trend lines and labels, so lead
        // lines land on top.
        drawInfo(g);
        super.draw(g, resolution);
        if (leadLineList.isEmpty()) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Rectangle2D bounds = getBounds();
        Paint oldPaint = g2d.getPaint();
        // Lead lines are plot-relative, so the origin moves to the plot corner as in the inherited
        // draw.
        g2d.translate(bounds.getX(), bounds.getY());
        g2d.setPaint(Color.gray);
        for (int i = 0; i < leadLineList.size(); i++) {
            g2d.draw((Shape) leadLineList.get(i));
        }
        // Undoing the translation and restoring the paint leaves the caller's Graphics as it was.
        g2d.translate(-bounds.getX(), -bounds.getY());
        g2d.setPaint(oldPaint);
    }

    public Object clone() throws CloneNotSupportedException {
        PiePlotGlyph cloned = (PiePlotGlyph) super.clone();
        // A new list stops the clone's layout from adding lines to the original's list; the Line2D
        // elements themselves are shared.
        cloned.leadLineList = new ArrayList(leadLineList);
        return cloned;
    }

    public String getPlotGlyphType() {
        return "PiePlotGlyph";
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        // Exports the radius left by the latest initLabelData call.
        js.put("radius", radius);
        return js;
    }
}
