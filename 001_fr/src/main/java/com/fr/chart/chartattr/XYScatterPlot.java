/*
 * Builds scatter-plot glyphs from chart data converted to ScatterChartData by
 * ChartXMLUtils.chartData4XY. Each item becomes one DataSeries, and each category becomes one
 * DataPoint4XY whose X and Y come from getX/getY. A missing coordinate is stored as 0.0 and the
 * point is flagged as null. Axis range helpers compute X minimum and maximum over all points, and
 * Y minimum and maximum over only the series assigned to a given axis side, with a log-scale
 * minimum rule. XML keeps only a Curve flag, while older showLine/showMarker attributes are
 * converted into condition attributes when read.
 */
package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartglyph.DataPoint4XY;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.XYScatterPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

//散点图
public class XYScatterPlot extends XYPlot {
	
    private static final long serialVersionUID = 5947464168434538499L;
    public static final String XML_TAG = "XYScatterPlot";
    /**
     * Sample data with two items of twelve points each; both share the same X values and differ in
     * Y.
     */
    private static final String[] X_ITEM = {"N","S"}; 
    private static final String[][] X_VALUE = {{"10","20","30","50","60","66","70","74","83","96","114","130"},{"10","20","30","50","60","66","70","74","83","96","114","130"}};
	private static final String[][] Y_VALUE = {{"12", "15", "20", "17", "12", "14", "17", "10", "14", "20", "12", "8"},{"3","26","10","28","27","6","27","18","9","10","21","5"}};
	
	/**
	 * A single static instance, so every plot that asks for defaultChartData gets the same object.
	 */
	public static final ScatterChartData SCATTER_CHART_DATA = new ScatterChartData(X_ITEM,X_VALUE,Y_VALUE);

    private boolean isCurve = false;
    
    public ChartData createNullChartData() {
    	// Empty data: one item with one category, all given as empty strings.
    	return new ScatterChartData(new String[]{""}, new String[][]{{""}}, new String[][]{{""}});
	}
	
    public PlotGlyph createPlotGlyph(ChartData chartData){
        // The plot-level settings, including the curve flag, are installed before the axis glyphs
        // are added.
        XYScatterPlotGlyph plotGlyph = new XYScatterPlotGlyph();

        install4PlotGlyph(plotGlyph, chartData);
        
        installAxisGlyph(plotGlyph, chartData);
        
        return plotGlyph;
    }
    
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {
    	ScatterChartData cd = ChartXMLUtils.chartData4XY(chartData);
      	addSeriesByIndex(plotGlyph, cd);
    }
    
    protected void addSeriesByIndex(PlotGlyph plotGlyph, ScatterChartData chartData) {
        // Each series is added to the glyph before its points are filled in; the points are then
        // added to that same series object.
        for(int i=0;i<chartData.getItemCount();i++){
            DataSeries dataSeries = createDataSeries(i);
            
            dataSeries.setSeriesName(Utils.objectToString(chartData.getPresentItem(i)));
            
            plotGlyph.addSeries(dataSeries);

			for (int categoryIndex = 0; categoryIndex < chartData.getCategoryLabelCount(); categoryIndex++) {
				DataPoint4XY dataPoint = new DataPoint4XY();
				dataPoint.setCategoryIndex(categoryIndex);
				dataPoint.setSeriesIndex(i);
				// Within these loops the index tests always pass, so X becomes getX(i,
				// categoryIndex) as a double, or 0.0 when it is null.
				dataPoint.setX((i < chartData.getItemCount() && categoryIndex < chartData.getCategoryLabelCount()) ? 
						(chartData.getX(i, categoryIndex)) == null ? 0.0 : chartData.getX(i, categoryIndex).doubleValue() : 0.0);
				
				// The category name is the X value as text; for example, X 10 gives "10.0", and a
				// null X gives "0.0".
				dataPoint.setCategoryOriginalName(
						(categoryIndex < chartData.getCategoryLabelCount()) ? 
						(chartData.getX(i, categoryIndex)) == null ? "0.0" : chartData.getX(i, categoryIndex).doubleValue() + "" : "" + 0.0);
				
				// Y is resolved the same way as X, becoming the point's value, with 0.0 when it is
				// null.
				dataPoint.setValue((i < chartData.getItemCount() && categoryIndex < chartData.getCategoryLabelCount()) ? 
						(chartData.getY(i, categoryIndex)) == null ? 0.0 : chartData.getY(i, categoryIndex).doubleValue() : 0.0);
				// A point missing either coordinate is flagged as null even though it still has
				// numbers; for example, X=30 with Y null gives (30.0, 0.0) marked null.
				if ((i < chartData.getItemCount() && categoryIndex < chartData.getCategoryLabelCount())
						&& (chartData.getX(i, categoryIndex) == null || chartData.getY(i, categoryIndex) == null)) {
					dataPoint.setValueIsNull(true);
				}
				
				// The display name comes from getPresentItem and the original name from
				// getOriginalItem.
				dataPoint.setSeriesName((i < chartData.getItemCount()) ? 
						(Utils.objectToString(chartData.getPresentItem(i))) : null); 
				
				dataPoint.setSeriesOriginalName((i < chartData.getItemCount()) ? 
						(Utils.objectToString(chartData.getOriginalItem(i))) : null);
				
				dataSeries.addDataPoint(dataPoint);
			}
        }
        
        // Labels are created only after every series and point exists.
        createDataPointLabel(plotGlyph);
    }

	public void install4PlotGlyph(XYScatterPlotGlyph plotGlyph, ChartData chartData) {
		super.install4PlotGlyph(plotGlyph, chartData);
		
		plotGlyph.setCurve(this.isCurve);
	}

	protected double getMaxValue4XValue(ChartData cd) {
		ScatterChartData chartData = ChartXMLUtils.chartData4XY(cd);
        // Starts at 0, so data with only negative X values (for example, -5 and -2) gives a
        // maximum of 0.
        double maxValue = 0;
        for (int i =0; i < chartData.getItemCount(); i++) {
        	for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                Number value = chartData.getX(i,j);
                if (value != null) {
                    maxValue = maxValue > value.doubleValue() ? maxValue : value.doubleValue();
                }
            }
        }
        
        return maxValue;
	}
	
	public double getMinValue4XValue(ChartData cd, boolean isLog) {
		ScatterChartData chartData = ChartXMLUtils.chartData4XY(cd);
        // On a linear scale the minimum starts at 0, so all-positive X gives 0. On a log scale it
        // is the smallest positive X (for example, {0, 3, 10} gives 3), or 1.0 when no X is
        // positive.
        double minValue = 0;
        if(isLog){
            minValue = Double.MAX_VALUE;
        }

        for (int i = 0; i < chartData.getItemCount(); i++) {
        	for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                Number value = chartData.getX(i,j);
                if (value != null) {
                    if(isLog){
                        if(value.doubleValue() > 0 && value.doubleValue() < minValue){// 大于0的最小值
                            minValue = value.doubleValue();
                        }
                    }else {
                        minValue = minValue < value.doubleValue() ? minValue : value.doubleValue();
                    }
                }
            }
        }
        if (isLog && minValue == Double.MAX_VALUE) {
            minValue = 1.0;
        }
        
        return minValue;
	}
	
    public double getMinValueFromData(ChartData cd, boolean isLog,String leftOrRight){
    	  // Finds the minimum Y over the series whose AttrAxisPosition equals leftOrRight; the
    	  // category count is taken from the unconverted cd.
    	  ScatterChartData chartData = ChartXMLUtils.chartData4XY(cd);
          double minValue = 0; 
          if(isLog){
          	minValue = Double.MAX_VALUE;
          }
          for(int i=0;i<cd.getCategoryLabelCount();i++){
              for(int j=0 ; j < chartData.getItemCount() ; j++){
                  Number number = chartData.getY(j, i);
                  AttrAxisPosition seriesAttr = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, j);
                  if(number != null && ComparatorUtils.equals(seriesAttr.getAxisPosition(), leftOrRight)){
                    if(isLog){
                    	// On a log scale, only values strictly between 0 and 1 can lower the
                    	// minimum. For example, {0.5, 2} gives 0.5, while {2, 5} leaves the
                    	// minimum at MAX_VALUE, which is then returned as 1.
                    	minValue = number.doubleValue() < minValue ?(number.doubleValue() < 1 && number.doubleValue() > 0)? number.doubleValue():minValue : minValue;
                    }else{
                        	minValue = number.doubleValue() < minValue ? number.doubleValue() : minValue;
                        }
                    }
              }
          }    
          if(minValue == Double.MAX_VALUE){
        	  return 1;
          }
          return minValue;
    }
    
    public double getMaxValueFromData(ChartData cd,String leftOrRight){
    	   ScatterChartData chartData = ChartXMLUtils.chartData4XY(cd);
           // Starts at 0, so the result is never below 0, and only series on the leftOrRight side
           // are counted.
           double maxValue = 0;           
           for(int i=0;i<cd.getCategoryLabelCount();i++){
               for(int j=0 ; j < chartData.getItemCount();j++){
                   Number number = chartData.getY(j, i);
                   AttrAxisPosition seriesAttr = (AttrAxisPosition)this.getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, j);
                   if(number != null && ComparatorUtils.equals(seriesAttr.getAxisPosition(), leftOrRight)){
                   	maxValue = number.doubleValue() > maxValue ? number.doubleValue() : maxValue;
                   }
               }
           }
           // When the maximum equals the linear minimum, 10 is added so the axis has a span; for
           // example, all matching Y values of 0, or no matching series, gives a maximum of 10.
           if(maxValue == getMinValueFromData(cd,false, leftOrRight)){
           	maxValue = maxValue + 10;
       }
         return maxValue;
   }
   
   protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] colors) {
   	// Legend markers use the line-chart form.
   	return getLegendMarkerIcon4Line(dataSeries, colors);
   }
    
    /**
	 * @param isCurve The isCurve to set.
	 */
	public void setCurve(boolean isCurve) {
		this.isCurve = isCurve;
	}

	/**
	 * @return Returns the isCurve.
	 */
	public boolean isCurve() {
		return isCurve;
	}	
	
    public ChartData defaultChartData() {
		return SCATTER_CHART_DATA;
	}
    
    /**
     * GUI 比较两个Plot是否为相同的Plot.
     */
    public boolean match4GUI(Plot plot) {
        // Any plot that is not an XYScatterPlot fails the check at once; otherwise the inherited
        // comparison decides.
        if (plot == null || !(plot instanceof XYScatterPlot)) {
            return false;
        }
     
        return super.match4GUI(plot);
    }
	

	/**
	 *  两个图表属于同一图表类   用在切换图表的时候的排斥属性
	 * @param newPlot  需要对比的图表
	 * @return 是否属于同一图表
	 */
	public boolean matchPlotType(Plot newPlot){
		return newPlot instanceof XYScatterPlot;
	}

	/**
	 * 点 是否支持趋势线
	 * @return  支持true
	 */
	public boolean isSupportTrendLine(){
		return true;
	}

	/**
	 * 点是否支持分类过滤
	 * @return 支持true
	 */
	public boolean isSupportCategoryFilter(){
		return false; 
	}
	
	/**
	 * 点是否支持系列百分比
	 * @return  支持true
	 */
	public boolean isSupportValuePercent(){
		return false;
	}
	
	public boolean isHighChart() {
		return false;
	}
	
	public String getPlotDataPaneName() {
		return "XYScatterPlot";
	}
	
	public String getPlotName() {
		// Starts from the marker style name and adds a line prefix when the default condition has
		// no AttrLineStyle. When the default marker is null, a data-marker prefix is added in
		// front of that.
		String name = Inter.getLocText("I-xyScatterStyle_Marker");
		
		if(getConditionCollection().getDefaultAttr().getExisted(AttrLineStyle.class) == null){
			name = Inter.getLocText("Chart_Line") + name;
		}
		
		// 加上marker
		if (getConditionCollection() != null && getConditionCollection().isDefaultNullMarker()) {
			name = Inter.getLocText(new String[]{"Data","Marker"}) + name;
		}
		return name;
	}
     
    
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // A showLine or showMarker attribute set to false turns the matching condition
            // attribute to none (true for line, false for marker); a missing attribute leaves the
            // conditions as they are. Curve defaults to false.
            if ("XYScatterAttr".equals(tagName)) { 
            	String tmpVal;
                if ((tmpVal = reader.getAttrAsString("showLine", null)) != null) {
                	boolean showLine = Boolean.valueOf(tmpVal);
                	// 兼容：针对原默认普通样式无线，改点类型的无线条件属性为无
    				if (!showLine) {
    					ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
    				}
    			}
                if ((tmpVal = reader.getAttrAsString("showMarker", null)) != null) {
                	boolean showMarker = Boolean.valueOf(tmpVal);
                	// 兼容：针对原默认普通样式无标记，改点类型的无标记条件属性为无
    				if (!showMarker) {
    					ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
    				}
    			}
                isCurve = reader.getAttrAsBoolean("Curve", false);
            }
        }
    }
    
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);

        // Only Curve is written, so showLine and showMarker appear only in XML being read.
        writer.startTAG("XYScatterAttr")
        		.attr("Curve",isCurve);

        // The first end closes XYScatterAttr and the second closes XYScatterPlot.
        writer.end();
        writer.end();
    }    
    
    
    public boolean equals(Object ob) {
    	// Adds the curve flag to the inherited equality check.
    	return (ob instanceof XYScatterPlot) &&
    		super.equals(ob) &&
    		(((XYScatterPlot)ob).isCurve() == this.isCurve);
    }

}
