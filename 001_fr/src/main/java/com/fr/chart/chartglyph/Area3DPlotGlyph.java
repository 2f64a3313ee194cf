/*
 * Lays out and paints a 3D area chart: each series becomes an Area3D outline whose top edge runs
 * through the data points and whose bottom edge returns along either the cumulative stack below it
 * or the axis cross value. Each outline is placed in a depth slice along z and is projected
 * through the shared projection. layoutAxisGlyph runs before layoutDataSeriesGlyph, which attaches
 * each series' Area3D and its point markers. draw then paints the axes and the series. The depth
 * comes from deep, or from the projection and deepBase when deep is -1.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 3D面积图的绘制和布局.
 */
public class Area3DPlotGlyph extends CategoryPlotGlyph implements Plot3DGlyph {

	private static final long serialVersionUID = 823999902188932597L;

	/**
	 * 0.5
	 */
	private final static double HALF = 0.5;

	/**
	 * 投影.
	 */
	private Projection projection = new Projection();

	/**
	 * 深度.
	 */
	private int deep = -1;

	/**
	 * 深度为-1时, 用于由投影计算深度的base值.
	 */
	private int deepBase = -1;

	// 系列间距.
	private double seriesIntervalPercent;

	/**
	 * 返回投影.
	 * 
	 * @return 投影.
	 */
	public Projection getProjection() {
		return this.projection;
	}

	/**
	 * 设置投影.
	 * 
	 * @param projection
	 *            投影.
	 */
	public void setProjection(Projection projection) {
		// Each Area3D is handed this reference during data-series layout, so a replaced projection
		// reaches existing areas only after layoutDataSeriesGlyph runs again.
		this.projection = projection;
	}

	/**
	 * 设置系列间距.
	 * 
	 * @param seriesIntervalPercent
	 *            系列间距.
	 */
	public void setSeriesIntervalPercent(double seriesIntervalPercent) {
		this.seriesIntervalPercent = seriesIntervalPercent;
	}

	/**
	 * 设置深度.
	 * 
	 * @param deep
	 *            深度.
	 */
	public void setDeep(int deep) {
		this.deep = deep;
	}

	/**
	 * 读取深度.
	 * 
	 * @return 深度.
	 */
	public int getDeep() {
		return this.deep;
	}

	/**
	 * 设置3D深度的base值.
	 * 
	 * @param deepBase
	 *            3D深度的base值
	 * 
	 */
	public void set3DDeepBase(int deepBase) {
		// Read only when deep is still -1.
		this.deepBase = deepBase;
	}

	/**
	 * 返回3D深度的base值.
	 * 
	 * @return 3D深度的base值
	 * 
	 */
	public int getDeepBase() {
		return this.deepBase;
	}

	/**
	 * 布局坐标系.
	 * 
	 * @param reolution
	 *            分辨率.
	 */
	public void layoutAxisGlyph(int reolution) {
		// 根据3D的深度和投影重新设置.
		resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph();

		// 布局3D坐标轴.
		layoutAxisGlyph4ThreeD(getxAxisGlyph(), getyAxisGlyph(), reolution);
		// 设置3D底座的覆盖.
		threeDBase.setCovers(new byte[] { 1 });
	}

	// 3D面积图不重设裁剪区域.
	protected void resetClip(Graphics2D g2d) {
	}

	/**
	 * 布局数据系列.
	 * 
	 * @param resolution
	 *            分辨率.
	 * 
	 */
	public void layoutDataSeriesGlyph(int resolution) {
		// Held as a double because a depth derived from the projection need not be whole; -1 is
		// the sentinel meaning no explicit depth was set.
		double deep = getDeep();
		if (deep == -1) {
			// 根据投影及deepBase算出deep.
			deep = getProjection().projecteeDeep(getDeepBase());
		}
		// 系列的颜色.
		final Color[] colors = createColors4Series();
		// Stacked series share one depth slice, while unstacked series each get their own slice
		// along z.
		if (this.isStacked()) {
			layoutWithStacked(deep, resolution, colors);
		} else {
			layoutWithoutStacked(deep, resolution, colors);
		}

		// Runs once every series has been laid out, so label bounds are settled only after all
		// data points have their labels.
		dealLabelBoundsInOrder();
	}

	/**
	 * Every series gets the same z and depth, so the layers sit in one slab. For example, deep 60
	 * and interval 0.2 give series_deep = 60 / 1.2 = 50 and z = -0.2 * 50 * 0.5 = -5.
	 */
	private void layoutWithStacked(final double deep, final int resolution, final Color[] colors) {
		// 每个系列的深度除以(1 + 间距)
		final double series_deep = deep / (1 + this.seriesIntervalPercent);
		// 第一个系列的起始值从哪里开始.
		final double z = -this.seriesIntervalPercent * series_deep * HALF;

		for (int seriesIndex = 0; seriesIndex < this.getSeriesSize(); seriesIndex++) {
			final DataSeries dataSeries = getSeries(seriesIndex);
			final Area3D area3D = new Area3D(z, series_deep);
			dataSeries.setDrawImpl(area3D);
			area3D.setProjection(projection);
			area3D.setTopSize(this.getCategoryCount());
			if (seriesIndex == 0) {
				area3D.setIsFirst(true);
			}
			// 系列的着色.
			this.getConditionCollection().changeStyleConditionWithInfo(area3D.getColorInfo(), dataSeries, colors);

			// Holds, per category, the y of the area's lower edge (the top of the stack below);
			// the reverse loop below reads it.
			final double[] pre_value = new double[dataSeries.getDataPointCount()];

			// 构造每个数据点.
			for (int categoryIndex = 0; categoryIndex < dataSeries.getDataPointCount(); categoryIndex++) {
				final DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);

				calculatePreValueWithStacked(area3D, dataPoint, pre_value, z, categoryIndex, seriesIndex, resolution);
			}

			// 添加完dataPoint后 先对当前系列进行 连line点的操作
			for (int i = pre_value.length - 1; i >= 0; i--) {
				// The top edge was traced from the first category to the last, so walking back
				// from last to first along the lower edge closes the polygon without the outline
				// crossing itself.
				area3D.lineTo(
						(float) (getxAxisGlyph()
								.getPoint2D(i)
								.getX()), (float) pre_value[i]);
			}
			area3D.closePath();
		}
	}

	private void calculatePreValueWithStacked(Area3D area3D, DataPoint dataPoint, double[] pre_value, double z,
			int categoryIndex, int seriesIndex, int resolution) {
		getDataPointPercentValue(seriesIndex, categoryIndex);

		float point_x = (float) getxAxisGlyph().getPointInBounds(categoryIndex).getX();

		double pre_sum = 0;

		double total_sum = 0;

		// total_sum runs through this series and pre_sum through the previous one; for series 0 no
		// series satisfies series <= -1, so pre_sum is 0 and the bottom layer rests on the axis
		// value 0.
		total_sum = this.getPrePercentValue(seriesIndex, categoryIndex);

		pre_sum = this.getPrePercentValue(seriesIndex - 1, categoryIndex);

		// Adds the axis bounds' top y to the in-bounds position, turning an axis value into a plot
		// coordinate.
		float point_y = (float) (getSeriesAxisGlyph(seriesIndex).getBounds().getY() + (float) getSeriesAxisGlyph(
				seriesIndex).getPointInBounds(total_sum).getY());

		pre_value[categoryIndex] = getSeriesAxisGlyph(seriesIndex).getBounds().getY()
				+ (float) getSeriesAxisGlyph(seriesIndex).getPointInBounds(pre_sum).getY();
		dealPointPath(dataPoint, area3D, point_x, point_y, z, categoryIndex);

		this.dealDataPointLabel(dataPoint, resolution);
	}

	/**
	 * Sums absolute values, so negative points still stack upward. Each series must have a point
	 * at categoryIndex. Example: values 2, 3, 5 with endSeriesIndex 1 give preSum 5 and
	 * categorySum 10, returning 5 on a value axis or 0.5 on a percentage axis; an all-zero
	 * category returns 0 instead of dividing by zero.
	 */
	private double getPrePercentValue(int endSeriesIndex, int categoryIndex) {
		double categorySum = 0;
		double preSum = 0;
		for (int series = 0; series < this.getSeriesSize(); series++) {
			final DataSeries cDataSeries = this.getSeries(series);
			categorySum += Math.abs(cDataSeries.getDataPoint(categoryIndex).getValue());
			if (series <= endSeriesIndex) {
				preSum += Math.abs(cDataSeries.getDataPoint(categoryIndex).getValue());
			}
		}
		if (!this.getyAxisGlyph().isPercentage()) {//不是堆积百分比以数值大小进行布局
			return preSum;
		} else {//堆积百分比按整体 来算 堆积百分比
			return categorySum == 0 ? 0 : preSum / categorySum;
		}

	}

	@Override
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelPreDim, Rectangle2D dataPointRect,
			int position) {
		return getDataPointLabelBoundsWithPosition4Line(labelPreDim, dataPointRect, position);
	}

	private void layoutWithoutStacked(final double deep, final int resolution, final Color[] colors) {
		final int seriesCount = getSeriesSize();
		// The depth is split across all series, each with its gap. For example, deep 60, interval
		// 0.2 and two series give series_deep = 25, z0 = -2.5 and z1 = -0.2 * 25 * 1.5 - 25 =
		// -32.5, so higher indexes lie further back.
		final double series_deep = deep / ((1 + this.seriesIntervalPercent) * seriesCount);
		for (int seriesIndex = 0; seriesIndex < this.getSeriesSize(); seriesIndex++) {
			final DataSeries dataSeries = getSeries(seriesIndex);
			final double z = -this.seriesIntervalPercent * series_deep * (HALF + seriesIndex) - series_deep
					* seriesIndex;
			final Area3D area3D = new Area3D(z, series_deep);
			dataSeries.setDrawImpl(area3D);
			area3D.setProjection(projection);

			// 系列的着色.
			this.getConditionCollection().changeStyleConditionWithInfo(area3D.getColorInfo(), dataSeries, colors);

			final double[] pre_value = new double[dataSeries.getDataPointCount()];

			// The lower edge of each unstacked area runs along the axis cross value rather than
			// along zero.
			final double crossValue = this.getSeriesAxisGlyph(seriesIndex).getCrossValueInPlot();

			// 构造每个数据点.
			for (int categoryIndex = 0; categoryIndex < dataSeries.getDataPointCount(); categoryIndex++) {
				final DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);
				// Null points add no path vertex; their pre_value slot stays 0 and the closing
				// loop skips them as well.
				if (!dataPoint.isValueIsNull()) {
					this.calculatePreValueWithoutStacked(area3D, dataPoint, pre_value, categoryIndex, seriesIndex, z,
							crossValue, resolution);
				}
			}

			// 添加完dataPoint后 先对当前系列进行 连line点的操作
			for (int i = pre_value.length - 1; i >= 0; i--) {
				if (!dataSeries.getDataPoint(i).isValueIsNull()) {
					area3D.lineTo(
							(float) (getxAxisGlyph()
									.getPoint2D(i)
									.getX()), (float) pre_value[i]);
				}
			}
			area3D.closePath();
		}
	}

	private void calculatePreValueWithoutStacked(Area3D area3D, DataPoint dataPoint, double[] pre_value,
			int categoryIndex, int seriesIndex, double z, double crossValue, int resolution) {

		double value = dataPoint.getValue();

		float point_x = (float) getxAxisGlyph().getPoint2D(categoryIndex).getX();

		float point_y = (float) (getSeriesAxisGlyph(seriesIndex).getBounds().getY() + (float) getSeriesAxisGlyph(
				seriesIndex).getPointInBounds(value).getY());

		pre_value[categoryIndex] = getSeriesAxisGlyph(seriesIndex).getBounds().getY()
				+ (float) getSeriesAxisGlyph(seriesIndex).getPointInBounds(crossValue).getY();

		dealPointPath(dataPoint, area3D, point_x, point_y, z, categoryIndex);

		this.dealDataPointLabel(dataPoint, resolution);
	}

	private void dealPointPath(DataPoint dataPoint, Area3D area3D, float point_x, float point_y, double z,
			int categoryIndex) {
		// Category 0 opens the outline; every later point extends it.
		if (categoryIndex == 0) {
			area3D.moveTo(point_x, point_y);
		} else {
			area3D.lineTo(point_x, point_y);
		}
		// 获取单点的投影
		Point2D p = this.projection.projectee(point_x, point_y, z);
		// The marker is a full 6-pixel circle centred on the projected point and is stored as the
		// point's shape.
		dataPoint.setShape(new Arc2D.Double(p.getX() - 3.0, p.getY() - 3.0, 6.0, 6.0, 0, 360, Arc2D.PIE));
	}

	/**
	 * 绘制.
	 * 
	 * @param g
	 *            画笔.
	 * @param resolution
	 *            分辨率.
	 */
	public void draw(Graphics g, int resolution) {
		Graphics2D g2d = (Graphics2D) g;
		// The 3D frame and the y axis are painted before the translation, in the caller's
		// coordinates.
		this.draw3DInfo(g, resolution);

		this.drawAxisGlyph4ThreeD(this.getyAxisGlyph(), g, resolution);

		// The x axis, series and labels are drawn relative to the plot origin.
		g2d.translate(getBounds().getX(), getBounds().getY());

		this.drawAxisGlyph4ThreeD(this.getxAxisGlyph(), g, resolution);

		if (isStacked()) {
			for (int i = 0, len = getSeriesSize(); i < len; i++) {
				getSeries(i).draw(g, resolution);
			}
			//标签在系列之后画
			for (int i = 0, len = getSeriesSize(); i < len; i++) {
				getSeries(i).drawLabel(g, resolution);
			}
		} else {
			//从后往前绘制系列
			for (int i = getSeriesSize() - 1; i >= 0; i--) {
				// Series with higher indexes have more negative z, so painting them first lets
				// nearer series cover them.
				getSeries(i).draw(g, resolution);
			}
			// Labels follow all areas so that no area is painted over a label.
			for (int i = getSeriesSize() - 1; i >= 0; i--) {
				getSeries(i).drawLabel(g, resolution);
			}
		}
		// Undoes the earlier translation so the caller's graphics state is left as it was.
		g2d.translate(-getBounds().getX(), -getBounds().getY());
	}

	/**
	 * deepBase is not compared, so two glyphs that differ only in deepBase are equal.
	 */
	public boolean equals(Object ob) {
		return ob instanceof Area3DPlotGlyph &&
				super.equals(ob) &&
				((Area3DPlotGlyph) ob).deep == deep &&
				((Area3DPlotGlyph) ob).seriesIntervalPercent == seriesIntervalPercent &&
				ComparatorUtils.equals(((Area3DPlotGlyph) ob).projection, projection);
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject js = super.toJSONObject();
		// deepBase is not written, so it does not round-trip through this JSON.
		js.put("projection", projection.toJSONObject());
		js.put("seriesIntervalPercent", seriesIntervalPercent);
		js.put("deep", deep);
		return js;
	}

	public String getPlotGlyphType() {
		return "Area3DPlotGlyph";
	}
}
