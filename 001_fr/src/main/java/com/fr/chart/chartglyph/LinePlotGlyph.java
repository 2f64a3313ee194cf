/*
 * Lays out a line chart: for each series it turns non-null data points into screen coordinates,
 * builds the line as a straight or curved path, puts a square marker and a label at each point,
 * and fits a trend line. layoutDataSeriesGlyph drives the work series by series and finishes with
 * dealLabelBoundsInOrder. The isStartPoint field is shared between dealLine4AllSeries and
 * dealLinePoint4EveryDataPoint and decides whether the next point starts a new path segment or
 * continues the current one.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * 折线图绘图.
 */
public class LinePlotGlyph extends CategoryPlotGlyph{
	private static final long serialVersionUID = -1824689734124193168L;
	/**
	 * 标记点半径.
	 */
	private static final double MARKERRAD = 5;
	/**
	 * 是否绘制曲线.
	 */
	private boolean isCurve = false;
	/**
	 * 是否是起点.
	 */
	private boolean isStartPoint = true;

	public void setCurve(boolean isCurve) {
		this.isCurve = isCurve;
	}
		
	/**
	 * 得到每个数据系列的渲染内容.
	 * @param resolution 分辨率
	 */
	@Override
	public void layoutDataSeriesGlyph(int resolution){		
		for (int seriesIndex = 0;seriesIndex < getSeriesSize();seriesIndex ++ ) {
			dealLine4PlotGlyph(getSeries(seriesIndex), this, 
					getxAxisGlyph(), getSeriesAxisGlyph(seriesIndex), resolution);
		}
		dealLabelBoundsInOrder();
	}
	
	public void dealLine4PlotGlyph(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, 
            AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, int resolution) {  
    	// linePaths holds the finished line. curvePaths collects the current segment's points in
    	// curve mode until it is turned into curves.
    	GeneralPath linePaths = new GeneralPath(GeneralPath.WIND_NON_ZERO);
    	GeneralPath curvePaths = new GeneralPath(GeneralPath.WIND_NON_ZERO);
    	dealLine4AllSeries(dataSeries, categoryPlotGlyph, xAxisGlyph, yAxisGlyph, linePaths, curvePaths, resolution);
    	
		if(isCurve) {
			dealCurveLinePath(linePaths, curvePaths, dataSeries);	
		} else {
			dealCommonLinePath(linePaths, dataSeries);	
		}
    }

	private void dealLine4AllSeries(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, 
			AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, GeneralPath linePaths, GeneralPath curvePaths, int resolution) {
		// This count is an upper bound on the points kept: points outside the plot bounds are
		// skipped later, and Arrays.copyOf then trims the unused slots before trend fitting.
		int lineDataCount = calculateLineDataCount(dataSeries);
		double[] xVal = new double[lineDataCount];
		double[] yVal = new double[lineDataCount];
		lineDataCount = 0;
		// Without this reset, a series' first point would be joined to the last point of the
		// previous series.
		isStartPoint = true;
	
	    	for(int categoryIndex = 0; categoryIndex < dataSeries.getDataPointCount(); categoryIndex++) {
				DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
		    		if(dataPoint.isValueIsNull()) {
					//断开模式下，遇到null值，下面连同线的点，都不需要再连了，断掉
					if(isNullValueBreak()) {
						// When nulls do not break the line, isStartPoint stays false and the next
						// valid point is joined with lineTo, bridging the gap.
						isStartPoint = true;
					}
					continue;
				}
				double value = categoryPlotGlyph.getDataPointPercentValue(dataSeries.getSeriesIndex(), 
						categoryIndex);
				// Adding 0.5 to the tick index puts the point in the middle of its category band
				// instead of on the tick boundary.
				float point_x = (float)xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(categoryIndex) + 0.5).getX();
				if (isDataPointXNotInPlotBounds(point_x)) {
					// This skip does not reset isStartPoint, so the line joins the visible points
					// on either side.
					continue;
				}
				float point_y = calculatePoint_y(dataSeries, categoryPlotGlyph, yAxisGlyph, value, categoryIndex);
				
				xVal[lineDataCount] = point_x;
				yVal[lineDataCount] = point_y;
				lineDataCount ++;
				
				dealLinePoint4EveryDataPoint(linePaths, curvePaths, point_x, point_y);	
				initMarkerGlyph(dataPoint,  point_x, point_y);
				dealDataPointLabel(dataPoint, resolution);
		}
		trendLineFitting(Arrays.copyOf(xVal, lineDataCount), Arrays.copyOf(yVal, lineDataCount), dataSeries);  
	}

	private void dealLinePoint4EveryDataPoint(GeneralPath linePaths, GeneralPath curvePaths,float point_x, float point_y) {
		if(isCurve) {
			if (isStartPoint) {
				// On a new segment in curve mode, the points collected for the previous segment
				// are handed to ChartUtils.curveTo before curvePaths is cleared. The last segment
				// is left in curvePaths for dealCurveLinePath.
				ChartUtils.curveTo(linePaths, curvePaths);
				curvePaths.reset();
				curvePaths.moveTo(point_x, point_y);
				linePaths.moveTo(point_x, point_y);
				isStartPoint = false;
			} else {
				// Later curve points are collected only in curvePaths; linePaths gets them once
				// the segment is converted.
				curvePaths.lineTo(point_x, point_y);
			}	
		} else {
			if (isStartPoint) {
				linePaths.moveTo(point_x, point_y);
			 	isStartPoint = false;
			} else {
				linePaths.lineTo(point_x, point_y);	
			}	
		}
	}

	private int calculateLineDataCount(DataSeries dataSeries) {
		int lineDataCount = 0;
	    for(int i = 0; i < dataSeries.getDataPointCount(); i++) {
			if(!dataSeries.getDataPoint(i).isValueIsNull()) {
				lineDataCount ++;
			}
		}
		return lineDataCount;
	}

	private float calculatePoint_y(DataSeries dataSeries, CategoryPlotGlyph categoryPlotGlyph, 
						AxisGlyph yAxisGlyph, double value, int categoryIndex) {
		//折线图不需要考虑是否是百分比堆积图
		return (float)yAxisGlyph.getBounds().getY() + (float)yAxisGlyph.getPoint2D(value).getY();
	}
	
	
	@Override
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect, int position) {
		return getDataPointLabelBoundsWithPosition4Line(labelPreDim, dataPointRect, position);
	}
	
	private void initMarkerGlyph(DataPoint dataPoint, float point_x, float point_y) {
		MarkerGlyph markerGlyph = new MarkerGlyph();
		markerGlyph.dealCondition4Line(getConditionCollection(), dataPoint, createColors4Series());
		// The marker is a 10 by 10 square centred on the point: a point at (50,80) gives the
		// rectangle (45,75,10,10).
		markerGlyph.setShape(new Rectangle2D.Double(point_x - MARKERRAD, point_y - MARKERRAD, 
				2 * MARKERRAD, 2 * MARKERRAD));
		dataPoint.setDrawImpl(markerGlyph);
	}

	@Override
	public boolean equals(Object ob) {
		// Only isCurve is compared here; isStartPoint is layout state and does not count toward
		// equality.
		return ob instanceof LinePlotGlyph &&
				super.equals(ob) &&
				((LinePlotGlyph)ob).isCurve == isCurve;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return (LinePlotGlyph) super.clone();
	}
	
	@Override
	public JSONObject toJSONObject() throws JSONException {
	    JSONObject js = super.toJSONObject();
	    js.put("isCurve", isCurve);	    
		return js;
	}
	
	@Override
	public String getPlotGlyphType() {
	    return "LinePlotGlyph";
	}

}
