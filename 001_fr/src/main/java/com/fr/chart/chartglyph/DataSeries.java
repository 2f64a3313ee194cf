/*
 * Holds one chart series: an ordered list of data points indexed by category, a list of trend line
 * glyphs, an optional shared drawing glyph and a style. Painting is split into separate passes.
 * draw paints the drawing glyph and then every point. drawLabel paints the point labels,
 * drawTrendLine paints the trend lines and drawChartStyle paints the style. getShape merges the
 * drawing glyph's outline with every point outline for hit testing. Through toResult it answers
 * condition lookups with its 1-based index or its name, and toJSONObject serializes the points
 * with the series identity.
 */
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.chart.base.ChartConstants;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据系列：内含数据点、趋势线形体 
 * 注意 DataSeries不是MultiContainerGlyph子类，请查看getShape()方法。
 */
@SuppressWarnings("unchecked")
public class DataSeries extends SpecialGlyph implements Result{

	private static final long serialVersionUID = 6421947917220147755L;
	// 用来绘画各种类型的数据点
	protected Glyph	drawImpl;
	protected ChartStyle	dataSeriesStyle;
	/**
	 * Raw list of DataPoint; the list position is the category index that getDataPoint and the
	 * serialized dataPoints array use.
	 */
	private List points = new ArrayList();
	private List trendLineGlyphList = new ArrayList();	
	private boolean seriesDragEnable =false;
	private int seriesIndex;//数据系列的index
	
	private String seriesName;//数据系列的name
	
	/**
	 * 构造方法
	 */
	public DataSeries() {
	}

	/**
	 * 构造方法
	 * 
	 * @param seriesIndex   每个系列的索引
	 */
	public DataSeries(int seriesIndex) {
		this.seriesIndex = seriesIndex;
	}
	
	/**
	 * 获得序列索引
	 * 
	 * @return  每个系列的索引
	 */
	public int getSeriesIndex() {
		return seriesIndex;
	}
	
	/**
	 * 设置系列名
	 * 
	 * @param seriesName   每个系列的系列名
	 */
	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}
	
	/**
	 *  返回系列名 
	 */
	public String getSeriesName() {
		return seriesName;
	}	
	
	/**
	 * 增加趋势线
	 */
	public void addTrendLineGlyph(TrendLineGlyph trendLineGlyph) {
		this.trendLineGlyphList.add(trendLineGlyph);
	}
	
	/**
	 * 返回趋势线的个数
	 * 
	 * @return  趋势线的个数
	 */
	public int getTrendLineGlyphSize() {
		return this.trendLineGlyphList == null ? 0 : this.trendLineGlyphList.size();
	}
	
	/**
	 * 返回趋势线
	 * 
	 * @return  第几个趋势线
	 */
	public TrendLineGlyph getTrendLineGlyph(int index) {
		// Out-of-range indexes give null; drawTrendLine stays within 0..size-1, so it never
		// receives null.
		if(index >= 0 && index <= getTrendLineGlyphSize() - 1) {
			return (TrendLineGlyph)this.trendLineGlyphList.get(index);
		}
		return null;
	}
	
	/**
	 * 清空趋势线索引 
	 * 
	 */
	public void clearTrendLineGlyph() {
		this.trendLineGlyphList.clear();
	}	

    /**
     * 设置绘画图形 
     */
    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

	/**
	 * 增加数据点
	 * 
	 * @param point  数据点
	 */
	public void addDataPoint(DataPoint point) {
		this.points.add(point);
	}
	
	/**
	 * 除去数据点
	 * 
	 * @param point  数据点
	 */	
	public void removeDataPoint(DataPoint point) {
		this.points.remove(point);
	}
	
	/**
	 * 返回某个系列中数据点的个数
	 * 
	 * @return  数据点的个数
	 */
	public int getDataPointCount() {
		return this.points == null ? 0 : this.points.size();
	}
	
	/**
	 * 根据索引返回数据点
	 */
	public DataPoint getDataPoint(int categoryIndex) {
		// A valid index returns the stored point.
		if(categoryIndex >= 0 && categoryIndex <= getDataPointCount() - 1) {
			return (DataPoint)this.points.get(categoryIndex);
		} else {
			// Any invalid index yields a new default DataPoint that is not added to the list, so
			// callers never get null; with 3 points, getDataPoint(5) returns a fresh point and the
			// list still has 3.
			return new DataPoint();
		}
	}

	/**
	 * 画数据系列
	 *
	 */
	public void draw(java.awt.Graphics g, int resolution) {
        // The shared glyph is painted before the points, so the points appear on top of it.
        if(this.drawImpl != null) {
            this.drawImpl.draw(g, resolution);
        }
		int len = getDataPointCount();
		for(int i = 0; i < len; i++) {
			getDataPoint(i).draw(g, resolution);
		}
			
	}
    
    public void drawChartStyle(Graphics g){
    	if(this.dataSeriesStyle != null){
    		this.dataSeriesStyle.paintStyle(g);
    	}
    }
    
    public void setDataSeriesStyle(ChartStyle dataSeriesStyle) {
		this.dataSeriesStyle = dataSeriesStyle;
	}
    
    public ChartStyle getDataSeriesStyle() {
		return dataSeriesStyle;
	}
	
	public void drawLabel(java.awt.Graphics g, int resolution) {
		int len = getDataPointCount();
		for(int i = 0; i < len; i++) {
			getDataPoint(i).drawLabel(g, resolution);
		}
	}
    
    /**
     * 趋势线形体绘制
     */
    public void drawTrendLine(java.awt.Graphics g, int resolution) {
    	int len =getTrendLineGlyphSize();
        for (int i = 0; i < len; i++) {
        getTrendLineGlyph(i).draw(g,resolution);
        }
    }
    
	/**
	 * 返回Shape
	 *
	 * @return Shape数据点的并集
	 */
	public Shape getShape() {
        // Each shape is appended with connect=false, so sub-outlines stay separate; with no
        // drawImpl and no points the result is an empty path rather than null.
        GeneralPath generalPath = new GeneralPath();
        
        if (this.drawImpl!=null){
            generalPath.append(this.drawImpl.getShape(),false);
        }
        
        int len=getDataPointCount();
		for(int i=0;i<len;i++){			
			Shape shape=getDataPoint(i).getShape();
            // Points whose shape is null add nothing to the union.
            if(shape!=null){
				generalPath.append(shape, false);
			}
		}
        
		return  generalPath;
	
	}
	
	public boolean isSeriesNullType4Gantt(int valueType){
		// Starts at true, so an empty series or an unrecognised valueType reports the series as
		// null; every point must be a DataPoint4Gantt or the cast fails.
		boolean isNull = true;
		for(int i = 0; i < this.getDataPointCount(); i++) {
			DataPoint4Gantt dataPoint = (DataPoint4Gantt)this.getDataPoint(i);
			// ALL_VALUE and PLAN_VALUE test the same thing: both the plan start and the plan end
			// must be non-negative.
			if(valueType == DataPoint4Gantt.ALL_VALUE){
				isNull = !(dataPoint.getPlanStart() >= 0 && dataPoint.getPlanEnd() >= 0);
			} else if(valueType == DataPoint4Gantt.PLAN_VALUE){
				isNull = !(dataPoint.getPlanEnd() >= 0 && dataPoint.getPlanStart() >= 0);		
			} else if(valueType == DataPoint4Gantt.REAL_START){
				isNull = !(dataPoint.getRealStart() >= 0);				
			} else if(valueType == DataPoint4Gantt.REAL_END){
				isNull = !(dataPoint.getRealEnd() >= 0);				
			} else if(valueType == DataPoint4Gantt.PROGRESS){
				isNull = !(dataPoint.getProgress() >= 0);							
			}
			// The first point with a non-negative value for the chosen type ends the scan, so the
			// result is false if at least one point has such a value.
			if(isNull == false){
				break;
			}
		}
		return isNull;
	}
	
    /**
     * 判断是否满足条件
     * @param condition 条件
     * @param c 计算
     * @return 如果满足为true
     */
    public boolean evalWithCondition(Condition condition, Calculator c){
    	// A missing condition never matches.
    	return condition == null ? false : condition.eval(this, c);
    }


    /*
	 * 图表没有传统的cell概念，单独处理
	 */
	public Object toResult(CommonCondition cc) {
		String columnName = cc.getColumnName();
		if(ComparatorUtils.equals(columnName, ChartConstants.SERIES_INDEX) || ArrayUtils.contains(ChartConstants.SERIES_INDEX_KEYS, columnName)){
			// The index is reported 1-based, so series 0 matches a condition value of 1.
			return new Integer(seriesIndex+1);
		} else if(ComparatorUtils.equals(columnName, ChartConstants.SERIES_NAME) || ArrayUtils.contains(ChartConstants.SERIES_NAME_KEYS, columnName)){
			return seriesName;
		} else if(ComparatorUtils.equals(columnName, ChartConstants.PROJECT_ID) || ArrayUtils.contains(ChartConstants.PROJECT_ID_KEYS, columnName)){
			// A project id lookup also answers with the series name; any other column gives null.
			return seriesName;
		}
		return null;
	}

	public boolean equals(Object ob) {
		// Equality covers index, drag flag, name, points and drawImpl; trend lines and style are
		// not compared.
		return ob instanceof DataSeries
			   && ((DataSeries)ob).getSeriesIndex() == seriesIndex
               && ((DataSeries)ob).isSeriesDragEnable() == seriesDragEnable
	    & ComparatorUtils.equals(((DataSeries)ob).getSeriesName(), seriesName)
	    & ComparatorUtils.equals(((DataSeries)ob).points, points)
		& ComparatorUtils.equals(((DataSeries)ob).drawImpl, drawImpl);
	}

    protected String getType(){
        return "DataSeries";
    }

    public void setSeriesDragEnable(boolean seriesDragEnable){
        this.seriesDragEnable = seriesDragEnable;
    }

    public boolean isSeriesDragEnable(){
        return this.seriesDragEnable;
    }
    
  
	public JSONObject toJSONObject() throws JSONException {
	
		// The superclass fields come first, then the type tag from getType.
		JSONObject jo = super.toJSONObject();
		jo.put("type", getType());
	
		// dataPointType is read from the first point alone, and both keys are written only when
		// there is at least one point.
		if(this.points != null && this.points.size() > 0){
			List pointList = new ArrayList();
			for(int i = 0; i < this.points.size(); i++){
				pointList.add(getDataPoint(i).toJSONObject());
			}
    		jo.put("dataPointType",  getDataPoint(0).getType());
			jo.put("dataPoints", pointList);
		}
		jo.put("seriesIndex", seriesIndex);
		jo.put("seriesName", seriesName);
        jo.put("seriesDragEnable", seriesDragEnable);
		return jo;
	}
}
