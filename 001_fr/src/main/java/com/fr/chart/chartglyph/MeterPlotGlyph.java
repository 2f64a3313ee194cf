/*
 * Lays out a meter chart as a grid with one row per series and one column per category. Each data
 * point gets a new Meter with a title as its draw implementation. draw then needs every point to
 * hold such a Meter: it resets each one, finds the widest tick label, and gives that size to all
 * meters, so that they draw their labels to the same size.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 仪表图绘图区的外观.
 */
public class MeterPlotGlyph extends PlotGlyph {
	/**
	 * Serial version identifier.
	 */
	private static final long serialVersionUID = -7720249461263542792L;

	/**
	 * 仪表图的间隙.
	 */
	public static final double GAP = 10;

	/**
	 * 仪表图样式属性.
	 */
	private MeterStyle meterStyle;
	
	public MeterPlotGlyph() {
	}
	
    public void setMeterStyle(MeterStyle meterStyle) {
		this.meterStyle = meterStyle;
	}
    
	public MeterStyle getMeterStyle() {
		return this.meterStyle;
	}
    
	public void layoutAxisGlyph(int resolution) {
	}

	public void layoutDataSeriesGlyph(int resolution) {
		Rectangle2D bounds = getBounds();

		int count = getSeriesSize();
	    int categoryCount = getCategoryCount();
	    
        // Each cell shares the space left after GAP-sized gaps. For a 400x300 area with 2 series
        // and 3 categories: height = (300 - 3*10) / 2 = 135 and width = (400 - 4*10) / 3 = 120.
        // With no series or no categories the loops below never run, so the division is not used.
        double itemHeight = (bounds.getHeight() - (count + 1) * GAP) / count;
	    double itemWidth = (bounds.getWidth() - (categoryCount + 1) * GAP) / categoryCount;
		
		for (int j = 0; j < count; j++) {
			DataSeries dataSeries = getSeries(j);
			for (int k = 0; k < categoryCount; k++) {
				DataPoint dataPoint = dataSeries.getDataPoint(k);
				layoutDataPoint(dataPoint,itemWidth,itemHeight,j,k,resolution);
			}
		}
	}

	/**
	 * Cell k in row j starts at x = k*itemWidth + (k+1)*GAP, and it is moved down and shortened by
	 * the title height. With width 120, k = 1 gives x = 120 + 20 = 140; with height 135, j = 0 and
	 * a 15-high title give y = 10 + 15 = 25 and a height of 120.
	 */
	private void layoutDataPoint(DataPoint dataPoint,double itemWidth,double itemHeight,int seriesIndex,int index,int resolution){
		String title = dataPoint.getCategoryName();
		TextGlyph tg = new TextGlyph(title, getMeterStyle().getTitleTextAttr());
		Meter meter = new Meter(tg, dataPoint.getValue(), getMeterStyle());
		dataPoint.setDrawImpl(meter);
		Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(title,getMeterStyle().getTitleTextAttr(),resolution);
		
		meter.setBounds(new Rectangle2D.Double(index * itemWidth + (index + 1) * GAP,
		                   seriesIndex * itemHeight + (seriesIndex + 1) * GAP + dim.getHeight(),
		                	itemWidth, itemHeight - dim.getHeight()));
		//不需要显示数据映射,统计上的公式计量器,都不需要datapoint中设置
		dataPoint.setDataLabel(null);
	}
	
	public void draw(Graphics g, int resolution) {
		// Casts each point's draw implementation to Meter, so layoutDataSeriesGlyph must have run
		// first.
		resetAllMeterLabelDim();
		drawInfo(g); 
		//画绘图区
		super.draw(g,resolution);
	}
	
	/**
	 * Two passes are needed because the widest label is known only after every meter has been
	 * reset and measured.
	 */
	private void resetAllMeterLabelDim(){
		int count = getSeriesSize();
	    int categoryCount = getCategoryCount();
		Dimension2D maxDim = new DoubleDimension2D(0, 0);
		
		//先统计最大宽度
		for (int j = 0; j < count; j++) {
			DataSeries dataSeries = getSeries(j);
			for (int k = 0; k < categoryCount; k++) {
				DataPoint dataPoint = dataSeries.getDataPoint(k);
				Meter meter = (Meter)dataPoint.getDrawImpl();
				meter.resetBeforeDraw();
				Dimension2D tmpDim = meter.getTickLableDim();
				// Only a strictly wider size replaces the current one, so among equal widths the
				// first stays; its height comes along with it. If every width is 0, the initial
				// 0x0 size is the one used.
				if(tmpDim.getWidth() > maxDim.getWidth()){
					maxDim = tmpDim;
				}
			}
		}
		
		//再统一重设最大宽度
		for (int j = 0; j < count; j++) {
			DataSeries dataSeries = getSeries(j);
			for (int k = 0; k < categoryCount; k++) {
				DataPoint dataPoint = dataSeries.getDataPoint(k);
				Meter meter = (Meter)dataPoint.getDrawImpl();
				meter.setMaxLabelDim(maxDim);
			}
		}
	}
	
	 /**
     * 比较两者是否逻辑相等.
     * @param ob 比较对象.
     * @return 如果相等, 返回true; 否则返回false.
     */
    public boolean equals(Object ob) {
    	return ob instanceof MeterPlotGlyph && super.equals(ob)
    			&& ComparatorUtils.equals(((MeterPlotGlyph)ob).meterStyle, this.meterStyle);
    }
    
    /**
     * The style is cloned so that a copied plot can change its style without affecting this one.
     */
    public Object clone() throws CloneNotSupportedException {
        MeterPlotGlyph plotGlyph = (MeterPlotGlyph) super.clone();
        if (meterStyle != null) {
        	plotGlyph.meterStyle = (MeterStyle)meterStyle.clone();
        }
        return plotGlyph;
    }
    
    public JSONObject toJSONObject() throws JSONException {
    	JSONObject js = super.toJSONObject();
    	if (meterStyle!=null){
    		js.put("meterStyleType", meterStyle.getMeterStyleType());
    		js.put("meterStyle", meterStyle.toJSONObject());
    	}
    	return js;
    }
    
    public String getPlotGlyphType(){
    	return "MeterPlotGlyph";
    }
}
