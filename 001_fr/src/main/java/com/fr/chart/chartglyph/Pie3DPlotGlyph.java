/*
 * Lays out and paints a plot of 3D pies, one pie per category, placed side by side across the plot
 * bounds. layoutDataSeriesGlyph rebuilds a shared Pie3D that holds every slice. It also gives each
 * data point with a value its own single-slice Pie3D as its draw implementation, then places
 * labels and lead lines from those slices. draw moves to the plot origin, paints the shared pie's
 * fronts and tops, draws each series' labels and moves back. Slice sizes come from getPercent,
 * which divides a value's magnitude by its category total.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A 3D-Pie plot glyph.
 */
public class Pie3DPlotGlyph extends PiePlotGlyph {	
	private static final long serialVersionUID = -8454922131125531977L;
	private static final double THICKNESS = 5.0;    
	private static final double ROUND = 360; //角度的范围.
	
	/**
	 * Default 20; serialized and compared in equals.
	 */
	private int           depth;
	private Projection projection;
	/**
	 * Shared pie holding every slice of every category; emptied and refilled on each layout, and
	 * painted by draw and drawShape4Series.
	 */
	private Pie3D      pie3d;
	
	/**
	 * 默认构造
	 * 
	 */
	public Pie3DPlotGlyph() {
		this.depth = 20;
		projection = new Projection();
		pie3d = new Pie3D();
	}
	
	/**
	 * 设置投影
	 * @param projection..
	 */
	public void setProjection(Projection projection) {
		this.projection = projection;
	}
	
	/**
	 * 设置深度
	 * @param depth..
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}    
	
	/**
	 * 判断两个对象是否相等
	 * @param ob 对象
	 * @return 相等返回true
	 * 
	 */
	public boolean equals(Object ob){
        // The shared pie is not compared, so two glyphs with the same settings but different
        // layouts are equal.
        return ob instanceof Pie3DPlotGlyph && super.equals(ob) && 
                    ((Pie3DPlotGlyph)ob).depth == this.depth &&
                    ComparatorUtils.equals(((Pie3DPlotGlyph)ob).projection, this.projection);
	}
    	
	/**
	 * 绘制
	 * @param g,渲染参数。
	 * @param resolution..
	 */
	public void draw(Graphics g, int resolution) {
		drawInfo(g);
		
       	Graphics2D g2d = (Graphics2D)g;
       	
		// Slice and label coordinates are relative to the plot bounds. The origin is moved there
		// first and moved back at the end; without the reverse translate, everything drawn
		// afterwards would be shifted.
		g2d.translate(getBounds().getX(), getBounds().getY());
		
		pie3d.drawWithoutSide(g2d, resolution);
		
		//绘制label.
		final int len = this.getSeriesSize();
		for(int i = 0; i < len; i++) {
			getSeries(i).drawLabel(g, resolution);
		}
		
       	g2d.translate(-getBounds().getX(), -getBounds().getY());
	}    
       
	public String getPlotGlyphType() {
		return "Pie3DPlotGlyph";
	}
	
	/**
	 * Clone
	 */
	public Object clone() throws CloneNotSupportedException {
		Pie3DPlotGlyph plotGlyph = (Pie3DPlotGlyph) super.clone();
		// The projection is cloned so changes to the copy's projection leave the original
		// untouched.
		if (projection != null) {
			plotGlyph.projection = (Projection) projection.clone();
		}
		// The clone gets its own pie so its layout does not replace the original's cylinders.
		plotGlyph.pie3d = new Pie3D();
		return plotGlyph;
	}
	
    /**
     * 返回JSONObject对象.
     * @return JSONObject..
     */
    public JSONObject toJSONObject() throws JSONException{
        JSONObject js = super.toJSONObject();

        js.put("depth", depth);
        js.put("projection", projection.toJSONObject());

        return js;
    }
	
	
	/**
	 * 排列DataSeriesGlyph.
	 * @param resolution..
	 * 
	 */
	public void layoutDataSeriesGlyph(int resolution) {
		// Old slices are dropped first; otherwise each layout would add another full set to the
		// shared pie.
		pie3d.clearCylinder();

		// Plot width is split into equal columns, one per category. Example: width 600 with 3
		// categories gives columns of 200 and pie centres at x = 100, 300 and 500, all at half the
		// plot height. With zero categories the loop body never runs.
		final double cateWidth = this.getBounds().getWidth() / getCategoryCount();
		for (int row = 0; row < getCategoryCount(); row++) {
			initLabelData(row, resolution);
			
			// One path per category, handed to dealLabelBounds for every series in that category.
			GeneralPath labelPath = new GeneralPath();
			pie3d.setProjection(projection);
			for (int i = 0; i < getSeriesSize(); i++) {
				DataSeries dataSeries = getSeries(i);
				DataPoint4Pie dataPoint = (DataPoint4Pie)dataSeries.getDataPoint(row);
				//Value不为null，再弄呗...
				if(!dataPoint.isValueIsNull()) {
					Pie3D pie = new Pie3D();
					pie.setProjection(projection);
					
					final double startAngle = getSeriesStartAngle(row, i);
					final double centerX = cateWidth * row + cateWidth / 2;
					Point2D centerPoint = new Point2D.Double(centerX, getBounds().getHeight() / 2);
					// Slice thickness is one fifth of the inherited radius field.
					double deep = radius / 5;
					Cylinder cylinder = new Cylinder(0, deep, radius);
					cylinder.setX(centerPoint.getX());
					cylinder.setY(centerPoint.getY());
					cylinder.setStart(startAngle);
					// Extent in degrees is getPercent(series, category) times 360. For example, a
					// value of 30 in a category totalling 120 gives 0.25 and 90 degrees.
					cylinder.setExtent(getPercent(i, row) * ROUND);
					cylinder.setProjection(projection);
					// Fills the cylinder's ColorInfo from the point's style conditions and the
					// series colors; the paint passes in Pie3D read the series color from it.
					this.getConditionCollection().changeStyleConditionWithInfo(cylinder.getColorInfo(), 
																		dataPoint,
																		createColors4Series()
					);
					
					// The same cylinder object goes into the point's own pie, used for labels and
					// lead lines, and into the shared pie used for painting, so both see one
					// geometry and one color.
					pie.addCylinder(cylinder);
					pie3d.addCylinder(cylinder);
					dataPoint.setDrawImpl(pie);
					
					dealLabelBounds(dataPoint, resolution, labelPath);
				}
			}
		}

		dealLabelBoundsInOrder();
		dealLeadLineSeries();
	}
	
	/**
	 * 调整引导线的系列.
	 * 
	 */
	public void dealLeadLineSeries() {
	    // i walks categories and j walks series, matching the (category, series) argument order of
	    // getSeriesStartAngle as used in layout.
	    for (int i = 0; i < getCategoryCount(); i++) {
	        for(int j = 0; j < this.getSeriesSize(); j++) {
	            DataSeries dataSeries = getSeries(j);
	            
	            DataPoint4Pie dataPoint = (DataPoint4Pie)dataSeries.getDataPoint(i);
	            if(!dataPoint.isValueIsNull()) {
	                Pie3D pie3D = (Pie3D)dataPoint.getDrawImpl();
	                // During layout each point with a value got a single-slice Pie3D, so cylinder
	                // 0 is that point's slice.
	                Cylinder cylinder = pie3D.getCylinder(0);
	                final double centerAngle = this.getHalfAngle(getSeriesStartAngle(i, j), j, i);
	                // The mid angle is reduced modulo 360, so 400 becomes 40 before the lead line
	                // is placed on the top arc.
	                dealLeadLine(cylinder.top(), dataPoint, centerAngle % ROUND);
	            }
	        }
        }	
	}
	
	
	/**
	 * 特殊的处理label的位置. dataPoint
	 * @param dataPoint..
	 * @param resolution..
	 */
	protected void dealInsideLabelBounds(DataPoint dataPoint, int resolution) {
		TextGlyph tg = dataPoint.getDataLabel();
		//3D的特殊性，要求取得顶部圆弧的中心点。两个方向的坐标都要求取.
		Point2D centerPoint = getTopArcCenterPoint(dataPoint);
		
		if(centerPoint != null) {
			final double tg_height = getLabelDim(dataPoint, resolution).getHeight();
			final double tg_width = getLabelDim(dataPoint, resolution).getWidth();
			// Example: a top centre of (100, 50) and a 40 by 20 label give bounds (80, 40, 40,
			// 20), centred on the slice's top.
			double y = centerPoint.getY() - tg_height / 2;
			double x = centerPoint.getX() - tg_width / 2;
	
			tg.setBounds(new Rectangle2D.Double(x, 
												y, 
												tg_width, 
												tg_height));
		} else {
			// Points without a draw implementation get null label bounds.
			tg.setBounds(null);
		}
	}
	
	
	/**
	 * 取得圆弧的中心点。
	 * @param dataPoint..
	 * @return Point2D..
	 */
	private Point2D getTopArcCenterPoint(DataPoint dataPoint) {
		Point2D centerPoint = null;
		if(dataPoint.getDrawImpl() != null) {
			Pie3D pie = (Pie3D)dataPoint.getDrawImpl();//shape.
			// Passes the plot's own centre in plot-relative coordinates; the point's first
			// cylinder computes the top centre from it.
			centerPoint = pie.topCenterPoint(new Point2D.Double(this.getBounds().getWidth() / 2, 
																this.getBounds().getHeight() / 2)
			);
		}
		return centerPoint;
	}
	
	/**
	 * 是否需要适中Label到一边去.
	 */
	protected boolean isNotNeedMoveChangeLabelRadius(Shape pie, Rectangle2D labelBounds) {
		// Returns true for every pie and label bounds.
		return true;
	}
	
	
	/***
	 * 画SerieGlyph的先.
	 * @param g.
	 * @param resolution.
	 */
	public void drawShape4Series(Graphics g, int resolution) {
		// Unlike draw, applies no translation to the plot bounds and draws no labels.
		pie3d.drawWithoutSide(g, resolution);
	}
	
	/**
	 * 取得value的百分比.
	 * @param row,
	 * @param column,
	 * @return double.
	 */
	protected double getPercent(int row, int column) {
		// row selects the series and column the category whose total is used, which matches the
		// getPercent(series, category) call in layout.
		final double total = getTotalValue(column);

		// A zero or negative total gives 0, which yields a zero-extent slice that Pie3D skips when
		// painting.
		if(total <= 0) {
			return 0;
		}

		DataSeries dataSeries = getSeries(row);
		DataPoint4Pie dataPoint = (DataPoint4Pie)dataSeries.getDataPoint(column);

		// Negative values count by their magnitude, so -30 in a category totalling 120 gives 0.25.
		return Math.abs(dataPoint.getValue()) / total;    	
	}
}
