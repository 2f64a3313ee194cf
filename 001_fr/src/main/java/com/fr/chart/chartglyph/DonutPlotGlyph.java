/*
 * Shared geometry for donut charts. initArcValues derives the outer radius, the inner radius and
 * each category's band width from the plot bounds and the inner radius percent. The radius helpers
 * place each category in its own band, narrowed by the category gap. getPercent and getTotalValue
 * turn series values into each series' share of a category, using absolute values. Subclasses call
 * initArcValues before the radius helpers, since those read the fields it sets.
 */
package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * 环形图基类, 包含二维环形图，和饼图属于同一类型的图
 */
public abstract class DonutPlotGlyph extends PlotGlyph {
	private static final long serialVersionUID = -739606033637947985L;

	protected final static double START_ANGLE = 135; //开始角度
	protected final static double CIRCLE = 360;      //一圈
	protected final static double PIE = 180;       //半圈
	protected final static double MARGIN_GAP = 3;  //边距偏移量
	protected final static double HALF = 2.0;       //半值系数
	//在径向方向将环形图类别数目平分
	protected double arcWidth = 0.0;          //弧形轴宽度
	protected double innerRadius = 0.0;       //内弧形轴的半径
	protected double radius = 0.0;            //最外圈的半径
	protected Point2D centerPoint = new Point2D.Double();     //中心点
	protected double innerRadiusPercent;   //小半径占大半径的百分比
	protected double outerArcRadius = 0.0;     //最外圈的实际半径，比如智能图情况下，会用到
	private static double OUTER_PERCENT = 1.1;
	protected ArrayList<Rectangle2D> labelBounds = new ArrayList<Rectangle2D>();      //标签范围数组

	protected double seriesGap;                              //小块之间的间隙
	protected double categoryGap;                            //环形图类别弧形的间隙

	/**
	 * 获得百分比
	 * @param seriesIndex   序列索引
	 * @param categoryIndex 类别索引
	 * @return 百分比
	 */
	protected double getPercent(int seriesIndex, int categoryIndex) {
		// A total of zero gives share 0 instead of dividing by zero. Shares use absolute values,
		// so values 3 and -1 give 0.75 and 0.25.
		double totalValue = getTotalValue(categoryIndex);
		if (totalValue <= 0) {
			return 0;
		}
		DataSeries dataSeries = this.getSeries(seriesIndex);
		return Math.abs(dataSeries.getDataPoint(categoryIndex).getValue()) / totalValue;
	}

	/**
	 * 获得该类别下的数据总值
	 * @param categoryIndex 类别索引
	 * @return 总值
	 */
	protected double getTotalValue(int categoryIndex) {
		double totalValue = 0;
		int seriesSize = getSeriesSize();
		for (int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++) {
			DataSeries dataSeries = this.getSeries(seriesIndex);
			totalValue += Math.abs(dataSeries.getDataPoint(categoryIndex).getValue());
		}
		return totalValue;
	}

	/**
	 * 计算内半径
	 * @param categoryIndex 类别索引
	 * @return 内半径
	 */
	protected double getArcInnerRadius(int categoryIndex) {
		// Example: innerRadius 20, arcWidth 30, categoryGap 0.2 give category 1 an inner radius of
		// 20 + 30 + 3 = 53 and an outer radius of 77, leaving 6 between neighbouring bands.
		double gap = arcWidth * categoryGap / HALF;
		return innerRadius + arcWidth * categoryIndex + gap;
	}

	/**
	 * 计算外半径
	 * @param categoryIndex 类别索引
	 * @return 外半径
	 */
	protected double getActOuterRadius(int categoryIndex) {
		double gap = arcWidth * categoryGap / HALF;
		return innerRadius + arcWidth * (categoryIndex + 1) - gap;
	}

	public void setCategoryGap(double categoryGap) {
		this.categoryGap = categoryGap;
	}

	public double getSeriesGap() {
		return seriesGap;
	}

	public void setSeriesGap(double seriesGap) {
		this.seriesGap = seriesGap;
	}

	public double getCategoryGap() {
		return this.categoryGap;
	}

	public double getInnerRadiusPercent() {
		return this.innerRadiusPercent;
	}

	public void setInnerRadiusPercent(double percent) {
		this.innerRadiusPercent = percent;
	}

	public void layoutAxisGlyph(int resolution) {
	}

	public boolean equals(Object ob) {
		// Equal when the parent state matches and the inner radius percent and both gaps are
		// exactly equal.
		return ob instanceof DonutPlotGlyph && super.equals(ob)
				&& ((DonutPlotGlyph) ob).getInnerRadiusPercent() == this.innerRadiusPercent
				&& ((DonutPlotGlyph) ob).getSeriesGap() == this.seriesGap
				&& ((DonutPlotGlyph) ob).getCategoryGap() == this.categoryGap;
	}

	/**
	 * 初始化一些半径的参数
	 */
	protected void initArcValues() {
		Rectangle2D bounds = this.getBounds();
		// Example: bounds 206 by 300 give radius 206 / 2 - 3 = 100. With inner percent 0.4 and 3
		// categories, innerRadius is 40 and each band is 20 wide.
		this.radius = Math.min(bounds.getWidth(), bounds.getHeight()) / HALF - MARGIN_GAP; //半径= 区域宽度 / 2 - 边距
		// For plot style 2 the full radius is kept as outerArcRadius and the ring radius is
		// divided by 1.1.
		if (plotStyle == 2) {
			this.outerArcRadius = this.radius;
			this.radius = this.outerArcRadius / OUTER_PERCENT;
		}
		double totalAcrWidth = (1 - this.getInnerRadiusPercent()) * this.radius;
		this.arcWidth = totalAcrWidth / this.getCategoryCount();
		this.innerRadius = this.radius * this.getInnerRadiusPercent();
		// The centre is in bounds-relative coordinates, matching the translate in
		// Donut3DPlotGlyph.draw.
		this.centerPoint.setLocation(bounds.getWidth() / HALF, bounds.getHeight() / HALF);
	}


	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = super.toJSONObject();
		js.put("innerRadiusPercent", innerRadiusPercent);
		js.put("seriesGap", seriesGap);
		js.put("categoryGap", categoryGap);
		return js;
	}

}
