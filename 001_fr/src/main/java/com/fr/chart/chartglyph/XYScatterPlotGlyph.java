/*
 * Lays out an XY scatter plot. For each series it maps every non-null point to pixel coordinates,
 * gives it a square marker and a label, and joins the points into straight or smoothed lines. It
 * then fits the series' trend line to those same pixel coordinates. isCurve selects the line style
 * and is included in equality and JSON output. Label bounds are resolved once, after all series
 * are placed.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * XY散点图.
 */
public class XYScatterPlotGlyph extends RectanglePlotGlyph {

    private static final long serialVersionUID = 64495889773358205L;
    private final static double MARKER_SIZE = 5;
    private boolean isCurve = false;

    public XYScatterPlotGlyph() {
        super();
    }

    /**
     * isCurve
     *
     * @param b 数据点连线是否为曲线
     */
    public void setCurve(boolean b) {
        isCurve = b;
    }

    /**
     * 画plot内数据部分。
     */
    public void layoutDataSeriesGlyph(int renderResolution) {
        int seriesCount = this.getSeriesSize();
        for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++) {
            DataSeries dataSeries = this.getSeries(seriesIndex);
            // The arrays are sized by a pre-count that uses the same null test as the loop, so the
            // write index never exceeds them. lineDataCount is then reused as that write index.
            int lineDataCount = calculateLineDataCount(dataSeries);
            double[] xVal = new double[lineDataCount];
            double[] yVal = new double[lineDataCount];
            lineDataCount = 0;
            GeneralPath linePaths = new GeneralPath();
            GeneralPath curvePaths = new GeneralPath(GeneralPath.WIND_NON_ZERO);//记录连续折线节点
            boolean isStartPoint = true;
            for (int categoryIndex = 0; categoryIndex < dataSeries.getDataPointCount(); categoryIndex++) {
                DataPoint4XY dataPoint = (DataPoint4XY) dataSeries.getDataPoint(categoryIndex);
                if (dataPoint.isValueIsNull()) {
                    // When null breaking is on, the next valid point starts a new stroke;
                    // otherwise the null is skipped and the line joins across it.
                    if (isNullValueBreak()) {
                        isStartPoint = true;
                    }
                    continue;
                }
                float point_x = (float) getxAxisGlyph().getPoint2D(dataPoint.getX()).getX();
                float point_y = (float) getStartY(dataPoint);
                xVal[lineDataCount] = point_x;
                yVal[lineDataCount] = point_y;
                lineDataCount++;
                isStartPoint = movePathAndMakeSureIsStartPoint(curvePaths, linePaths, isStartPoint, point_x, point_y);
                makeSureGlyph4Draw(dataPoint, point_x, point_y);//确定对应的形状
                dealDataPointLabel(dataPoint, renderResolution);
            }
            if (isCurve) {
                this.dealCurveLinePath(linePaths, curvePaths, dataSeries);
            } else {
                this.dealCommonLinePath(linePaths, dataSeries);
            }
            // Trend fitting receives pixel coordinates, not data values.
            trendLineFitting(xVal, yVal, dataSeries);
        }
        dealLabelBoundsInOrder();
    }

    /**
     * 获取有效的y值
     *
     * @param dataPoint 数据点
     * @return y值
     */
    protected double getStartY(DataPoint dataPoint) {
        // Every point is measured on the primary y axis, whatever its series. Without an axis this
        // returns 0, and without axis bounds it returns the axis-relative y with no offset.
        AxisGlyph axisGlyph = getyAxisGlyph();
        if (axisGlyph == null) {
            return 0;
        }
        return axisGlyph.getBounds() == null ? axisGlyph.getPoint2D(dataPoint.getValue()).getY() : axisGlyph.getBounds().getY() + axisGlyph.getPoint2D(dataPoint.getValue()).getY();
    }

    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
        return getDataPointLabelBoundsWithPosition4Line(labelPreDim, dataPointRect, position);
    }

    private int calculateLineDataCount(DataSeries dataSeries) {
        int lineDataCount = 0;
        for (int i = 0; i < dataSeries.getDataPointCount(); i++) {
            //如果不是空。
            if (!dataSeries.getDataPoint(i).isValueIsNull()) {
                lineDataCount++;
            }
        }
        return lineDataCount;
    }

    /**
     * In curve mode, a new stroke first flushes the previous stroke's collected polyline into
     * linePaths as a smoothed curve, then starts fresh in both paths. Later points collect in
     * curvePaths, and the final stroke is still there when the loop ends, passed on to
     * dealCurveLinePath. In straight mode, points go directly into linePaths. Returns false once a
     * stroke has started.
     */
    private boolean movePathAndMakeSureIsStartPoint(GeneralPath curvePaths, GeneralPath linePaths, boolean isStart, float point_x, float point_y) {
        if (isCurve) {
            if (isStart) {
                ChartUtils.curveTo(linePaths, curvePaths);
                curvePaths.reset();
                curvePaths.moveTo(point_x, point_y);
                linePaths.moveTo(point_x, point_y);
                isStart = false;
            } else {
                curvePaths.lineTo(point_x, point_y);
            }
        } else {
            if (isStart) {
                linePaths.moveTo(point_x, point_y);
                isStart = false;
            } else {
                linePaths.lineTo(point_x, point_y);
            }
        }
        return isStart;
    }

    /**
     * For a point at (100, 50) the marker square starts at (95, 45) with width and height 10. Its
     * colors come from the plot's conditions and the series colors.
     */
    private void makeSureGlyph4Draw(DataPoint dataPoint, float point_x, float point_y) {
        MarkerGlyph markerGlyph = new MarkerGlyph();
        markerGlyph.dealCondition4Line(getConditionCollection(), dataPoint, this.createColors4Series());
        //以数据点为中心、边长为MARKER_SIZE两倍的正方形
        markerGlyph.setShape(new Rectangle2D.Double(point_x - MARKER_SIZE, point_y - MARKER_SIZE, MARKER_SIZE * 2, MARKER_SIZE * 2));
        dataPoint.setDrawImpl(markerGlyph);
    }

    /**
     * 重写equals
     *
     * @param ob 要比较的对象
     * @return 相等返回true
     */
    public boolean equals(Object ob) {

        // isCurve is compared as well, so plots that differ only in line style are not equal.
        return ob instanceof XYScatterPlotGlyph && super.equals(ob) && ((XYScatterPlotGlyph) ob).isCurve == this.isCurve;

    }


    public Object clone() throws CloneNotSupportedException {
        return (XYScatterPlotGlyph) super.clone();
    }

    /**
     * 返回Plot的图标的类别：XYScatterPlotGlyph。
     *
     * @return 返回Plot的图标的类别。
     */
    public String getPlotGlyphType() {
        return "XYScatterPlotGlyph";
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("isCurve", isCurve);
        return js;
    }
}
