/*
 * Lays out and draws a 3D donut chart where each category is one ring and each series is a segment
 * of that ring. layoutDataSeriesGlyph must run before draw. It recomputes the radii from the
 * bounds, builds an outer and an inner Cylinder for each non-null data point, stores them on the
 * point and gathers them into one Ring3D per category in ring4cate. draw paints all back halves,
 * then all front halves, then the series labels that layout centred on each segment's top.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * 3D环形图
 */
public class Donut3DPlotGlyph extends DonutPlotGlyph {

	private int depth = 20;
	/**
	 * Cylinder depth as a fraction of the radius: radius 100 gives depth 16.
	 */
	private static final double DEFAULT_DEPTH = 0.16;
	private Projection projection = new Projection();
	private ArrayList<Ring3D> ring4cate = new ArrayList<Ring3D>();//需要把每个类别对应一个环，这样才能恰当层次关系显示

	@Override
	public void layoutDataSeriesGlyph(int resolution) {
		// The radii depend on the current bounds, so they are recomputed and the old labels and
		// rings cleared before each layout.
		this.initArcValues();
		labelBounds.clear();
		ring4cate.clear();

		int categoryCount = getCategoryCount();

		for (int categoryIndex = 0; categoryIndex < categoryCount; categoryIndex++) {
			Ring3D ring3D = new Ring3D();
			dealWithDataSeries(categoryIndex, ring3D, resolution);
			ring4cate.add(ring3D);
		}

	}


	private void dealWithDataSeries(int categoryIndex, Ring3D ring3D, int resolution) {

		int seriesSize = getSeriesSize();
		for (int seriesIndex = 0; seriesIndex < seriesSize; seriesIndex++) {      //遍历每个系列对应的宏区域

			DataSeries dataSeries = this.getSeries(seriesIndex);
			DataPoint dataPoint = dataSeries.getDataPoint(categoryIndex);

			// Points with a null value get no cylinders, no draw impl and no label bounds.
			if (dataPoint.isValueIsNull()) {
				continue;
			}

			calculateShapeGlyph4DifferentSub(dataPoint, ring3D, categoryIndex, seriesIndex);
			dealLabelBounds(dataPoint, resolution);
		}
		dealLabelBoundsInOrder();
	}

	/**
	 * 计算环形图单个环（一个类别）
	 * @param dataPoint
	 * @param ring3D
	 * @param categoryIndex
	 * @param seriesIndex
	 */
	private void calculateShapeGlyph4DifferentSub(DataPoint dataPoint, Ring3D ring3D, int categoryIndex, int seriesIndex) {
		double innerRadius = getArcInnerRadius(categoryIndex);
		double outerRadius = getActOuterRadius(categoryIndex);
		// The start angle is wrapped into the range 0 to 360.
		double startAngle = getSeriesStartAngle(categoryIndex, seriesIndex) % CIRCLE;
		// The sweep is the series' share of the circle less the gap share. Example: 25% with gap
		// 0.1 gives 0.25 * 360 * 0.9 = 81 degrees.
		double extent = getPercent(seriesIndex, categoryIndex) * CIRCLE * (1 - getSeriesGap());

		double depth = radius * DEFAULT_DEPTH;
		Cylinder outerCylinder = new Cylinder(0, depth, outerRadius);
		Cylinder innerCylinder = new Cylinder(0, depth, innerRadius);

		//确定在自身坐标系中的位置
		outerCylinder.setAttrbute(centerPoint.getX(), centerPoint.getY(), startAngle, extent, projection);
		innerCylinder.setAttrbute(centerPoint.getX(), centerPoint.getY(), startAngle, extent, projection);

		// Both cylinders get the same condition-driven colours for this point.
		getConditionCollection().changeStyleConditionWithInfo(
					outerCylinder.getColorInfo(), dataPoint, createColors4Series());
		getConditionCollection().changeStyleConditionWithInfo(
					innerCylinder.getColorInfo(), dataPoint, createColors4Series());

		// The point gets its own one-segment ring, later used to place its label. The same
		// cylinders also go into the category ring that draw paints.
		Ring3D ring = new Ring3D();
		ring.addCylinder(outerCylinder, innerCylinder);
		ring3D.addCylinder(outerCylinder, innerCylinder);//每个类别对应一个圆环
		dataPoint.setDrawImpl(ring);
	}


	/**
	 * 图表数据点标签的绘制, 处理标签的位置和范围
	 * Donut3D数据标签是显示在顶环上面的
	 */
	protected void dealLabelBounds(DataPoint dataPoint, int resolution) {
		TextGlyph textGlyph = dataPoint.getDataLabel();
		if (textGlyph == null) {
			return;
		}
		String label = textGlyph.getText();
		if (label == null || label.length() <= 0) {
			return;
		}
		//环形三维图每个数据标签的位置直接标注在环上
		Point2D topCenter = getTopArcCenterPoint(dataPoint);

		// A point with no ring gets null label bounds.
		if (topCenter == null) {
			textGlyph.setBounds(null);
			return;
		}

		// The label box is centred on the top centre of the point's ring segment.
		double tg_height = getLabelDim(dataPoint, resolution).getHeight();
		double tg_width = getLabelDim(dataPoint, resolution).getWidth();
		double labelX = topCenter.getX() - tg_width / 2;
		double labelY = topCenter.getY() - tg_height / 2;
		textGlyph.setBounds(new Rectangle2D.Double(labelX, labelY, tg_width, tg_height));
	}

	private Point2D getTopArcCenterPoint(DataPoint dataPoint) {
		if (dataPoint.getDrawImpl() != null) {
			Ring3D ring = (Ring3D) dataPoint.getDrawImpl();
			return ring.getTopCenterPoint();
		}
		return null;
	}

	protected Dimension2D getLabelDim(DataPoint dataPoint, int resolution) {

		AttrContents attrContents = (AttrContents) (getConditionCollection()
				.getDataSeriesCondition(AttrContents.class, dataPoint, null));
		TextAttr textAttr = attrContents.getTextAttr();
		return GlyphUtils.calculateTextDimensionWithNoRotation(dataPoint
				.getDataLabel().getText(), textAttr, resolution);
	}

	/**
	 * 获得环形图开始角度
	 * categoryIndex, 类别
	 * seriesIndex， 序列
	 * @return  开始角度
	 */
	protected double getSeriesStartAngle(int categoryIndex, int seriesIndex) {

		// Starts at 135, adds the earlier series' shares of the circle less the total gap, one gap
		// per earlier series, and half a gap before this one. Example: 2 series, gap 0.1 (36
		// degrees), first at 50%: series 1 starts at 135 + 162 + 18 + 9 = 324.
		double startAngle = START_ANGLE;
		double gapAngle = seriesGap * CIRCLE;
		double eachGap = gapAngle / getSeriesSize();    //每个小角度的大小
		double seriesAngle = 0;
		for (int i = 0; i < seriesIndex; i++) {        //角度加上偏离的位置
			seriesAngle += getPercent(i, categoryIndex) * (CIRCLE - gapAngle);
		}
		startAngle += seriesAngle + eachGap * seriesIndex + eachGap / 2;
		return startAngle;
	}

	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void draw(Graphics g, int resolution) {
		drawInfo(g);  //填充与线条

		Graphics2D g2d = (Graphics2D) g;
		// Ring geometry is relative to the plot bounds, so the origin moves to the bounds corner
		// and is moved back at the end.
		g2d.translate(getBounds().getX(), getBounds().getY());

		// Rings widen with category index, so back halves go from the outer ring inward and front
		// halves outward. Each nearer face then covers the farther one.
		for (int i = ring4cate.size() - 1; i >= 0; i--) {  //1. 先画背面
			drawBackHalf(i, g2d);
		}

		for (int i = 0; i < ring4cate.size(); i++) {  //2. 再画正面
			drawFrontHalf(i, g2d);
		}

		this.drawLabel4Series(g, resolution);
		g2d.translate(-getBounds().getX(), -getBounds().getY());
	}

	/**
	 * 绘制环的背面，由侧面，背面，正面，顶面组成
	 * @param index 类别（第几个环）
	 * @param g2d   画笔
	 */
	private void drawBackHalf(int index, Graphics2D g2d) {
		// Faces are painted side, back, positive, top, so later faces cover earlier ones.
		Ring3D backRing = ring4cate.get(index).calculateBackHalf();
		backRing.drawSide(g2d);
		backRing.drawBack(g2d);
		backRing.drawPositive(g2d);
		backRing.drawTop(g2d);
	}

	/**
	 * 绘制环的正面，由侧面，背面，正面，顶面组成
	 * @param index 类别（第几个环）
	 * @param g2d   画笔
	 */
	private void drawFrontHalf(int index, Graphics2D g2d) {
		Ring3D frontRing = ring4cate.get(index).calculateFrontHalf();
		frontRing.drawSide(g2d);
		frontRing.drawBack(g2d);
		frontRing.drawPositive(g2d);
		frontRing.drawTop(g2d);

	}

	public Object clone() throws CloneNotSupportedException {
		Donut3DPlotGlyph cloned = (Donut3DPlotGlyph) super.clone();
		// The clone gets its own ring list so its layout does not replace the original's rings.
		cloned.ring4cate = new ArrayList<Ring3D>(ring4cate);
		return cloned;
	}

	public String getPlotGlyphType() {
		return "Donut3DPlotGlyph";
	}

	public JSONObject toJSONObject() throws JSONException {

		// Adds the 3D settings; the first three keys repeat what the parent already writes.
		JSONObject js = super.toJSONObject();
		js.put("innerRadiusPercent", innerRadiusPercent);
		js.put("seriesGap", seriesGap);
		js.put("categoryGap", categoryGap);
		js.put("depth", depth);
		js.put("projection", projection.toJSONObject());
		return js;

	}
}
