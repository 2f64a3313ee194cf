/*
 * Holds the stock-chart settings and turns stock data into a drawable plot glyph. createPlotGlyph
 * converts the incoming data with ChartXMLUtils.chartData4Stock, records an error tip when high,
 * low or close data is missing, and sizes three axes: a category x axis, a price y axis from the
 * open, high, low and close values, and, only when volume data exists, a second axis from volume.
 * It then copies the bar and high-low line styles onto the StockPlotGlyph. addSeries2PlotGlyph
 * builds a single series whose points each carry all five values. The style fields are shared by
 * the glyph installer, equals and the XML reader and writer, which store colors as ARGB integers
 * under a StockAttr child element.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ConditionTrendLine;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.chartdata.StockChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Stock;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.NullMarker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.StockPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 股票图的属性设置。
 */
public class StockPlot extends RectanglePlot {
    private static final long serialVersionUID = 1L;

    public final static String XML_TAG = "StockPlot";//Xml文件读写
    public final static String NONE = Inter.getLocText("DataFunction-None");//　标题显示　
    /**
     * Multiplier applied only to the volume (right) axis maximum in getMaxValueFromData, so the
     * largest volume reaches at most a quarter of that axis height.
     */
    public final static double JUST_BEAUTIFUL = 4.0;// 差不多	
    
    /**
     * Sample open, high, low, close and volume series below feed defaultChartData together,
     * position by position, as one category per index.
     */
    private static final Object[] OPEN_VALUE  = {"10","18","24","28","30","31","31",
		"50","28","26","30","25","30","50","60","77","80","82",
		"82","80","77","78","79","60","50","40","80","40","30","20","10","30"};
    private static final Object[] HIGH_VALUE   = {"20","28","34","38","40","41","41",
		"70","48","66","50","45","50","70","80","97","100","92",
		"92","110","97","88","99","70","60","50","84","47","39","25","20","39"};  
    private static final Object[] LOW_VALUE  = {"8","18","24","24","25","21","11",
		"20","18","16","10","15","10","30","50","67","70","72",
		"62","60","57","58","69","50","45","30","70","30","20","10","3","20"};  
    private static final Object[] CLOSE_VALUE  = {"18","20","28","30","31","31",
		"20","28","26","30","25","30","50","60","77","80","82","82",
		"80","77","78","79","75","50","55","50","70","35","33","13","15","34"};  
    private static final Object[] VOLUME_VALUE  = {"18","14","28","30","31","31","20","28",
		"26","30","25","30","50","60","77","80","82","82","80","77","78","79","60","50","55","50",
		"70","35","33","13","15","34"}; 
	
    /**
     * The eight style fields below are pushed onto the glyph by install4PlotGlyph, compared in
     * equals and persisted as attributes of the StockAttr element.
     */
    private int highLowLineStyle = 1;// 最高最低价线宽样式
    private Color highLowLineColor = Color.gray;//最高最低价线颜色
    private int upBarBorderLineStyle = 1;//上升线宽样式
    /**
     * Up bars and down bars get separate fill and border colors; readStockAttr reads these as
     * upColor/upLineColor and downColor/downLineColor.
     */
    private Color upBarBorderLineBackground = new Color(200, 45, 49);//上升线条背景色
    private Color upBarBackground = new Color(200, 45, 49);//上升线条背景色
    private int downBarBorderLineStyle = 1;   //下沉线线宽样式
    private Color downBarBorderLineBackground = new Color(0, 127, 84);//下降线条背景色
    private Color downBarBackground = new Color(0, 127, 84);//下降线条背景色

    /**
     * StockPlot构造函数。
     *
     */
    public StockPlot() {
        // Axis roles are fixed here: categories along the bottom, prices on the left axis and
        // volume on the right axis, matching the LEFT/RIGHT ranges set in installAxisGlyph.
        setxAxis(new CategoryAxis(AxisGlyph.BOTTOM));
        setyAxis(new ValueAxis(AxisGlyph.LEFT));
		setSecondAxis(new ValueAxis(AxisGlyph.RIGHT));
		resetNullLegendAttr();
    }
    
    /**
     * 一个名字是否能用来作为绑定属性显示的PlotName
     * 
     * @return plot数据面板名
     */
    public String getPlotDataPaneName(){
    	return XML_TAG;
    }
    
    /**
     * 轴是否允许添加预警线所在的AxisTitlePane的标题
     */
    public String[] getAlertLinePaneTitle(){
    	return new String[]{"Main_Value_Axis", "Second_Value_Axis"};
    }

    /**
     * plot名字。
     *
     * @return plot名
     */
    public String getPlotName() {
        return Inter.getLocText("ChartF-Stock");
    }

    
	/**
     * 清除条件属性，同时更新图例
     */
    public void clearConditionAttrAndRenewLegend(Plot oldPlot) {
		// The legend attributes are reset again after the base class clears conditions, as the
		// constructor also does.
		super.clearConditionAttrAndRenewLegend(oldPlot);
		resetNullLegendAttr();
	}
    
	/**
     * 股票图支持趋势线
     */
    public boolean isSupportTrendLine() {
    	return true;
    }

    /**
     * 最高最低线样式。
     *
     * @return 类型
     */
    public int getHighLowLineStyle() {
        return highLowLineStyle;
    }

    /**
     * 设置最高最低线样式
     *
     * @param sl 线
     */
    public void setHighLowLineStyle(int sl) {
        this.highLowLineStyle = sl;
    }

    /**
     * 最高最低线颜色。
     *
     * @return 颜色
     */
    public Color getHighLowLineColor() {
        return highLowLineColor;
    }

    /**
     * 设置最高最低线颜色
     *
     * @param col 颜色
     */
    public void setHighLowLineColor(Color col) {
        this.highLowLineColor = col;
    }

    /**
     * 上升线条样式
     *
     * @return 类型
     */
    public int getUpBarBorderLineStyle() {
        return upBarBorderLineStyle;
    }

    /**
     * 设置样式
     *
     * @param st 样式
     */
    public void setUpBarBorderLineStyle(int st) {
        upBarBorderLineStyle = st;
    }

    /**
     * 设置背景
     *
     * @param c 背景
     */
    public void setUpBarBorderLineBackground(Color c) {
        upBarBorderLineBackground = c;
    }

    /**
     * 上升边框色
     *
     * @return 颜色
     */
    public Color getUpBarBorderLineBackground() {
        return upBarBorderLineBackground;
    }

    /**
     * 获取上升条的颜色
     *
     * @return 颜色
     */
    public Color getUpBarBackground() {
        return upBarBackground;
    }

    /**
     * 设置上升条背景色.
     *
     * @param c 颜色
     */
    public void setUpBarBackground(Color c) {
        upBarBackground = c;
    }

    /**
     * 获取下沉线条样式。
     *
     * @return 样式
     */
    public int getDownBarBorderLineStyle() {
        return downBarBorderLineStyle;
    }

    /**
     * 设置下沉线条样式。
     *
     * @param s 样式
     */
    public void setDownBarBorderLineStyle(int s) {
        downBarBorderLineStyle = s;
    }

    /**
     * 设置下沉线条背景色。
     *
     * @param c 背景色
     */
    public void setDownBarBorderLineBackground(Color c) {
        downBarBorderLineBackground = c;
    }

    /**
     * 获取下降线条背景色。
     *
     * @return 颜色
     */
    public Color getDownBarBorderLineBackground() {
        return downBarBorderLineBackground;
    }

    /**
     * 获得下降线条的背景色
     *
     * @return 颜色
     */
    public Color getDownBarBackground() {
        return downBarBackground;
    }

    /**
     * 设置下降线条的背景色。
     *
     * @param c 颜色
     */
    public void setDownBarBackground(Color c) {
        downBarBackground = c;
    }

    /**
     * 根据图标数据求得对应指定轴在数据范围内的最大值。
     *
     * @param cd 图表数据集
     * @return 最大值
     */
    public double getMaxValueFromData(ChartData cd, String leftOrRight) {
        // Max starts at 0, so the result is never below 0 even if every value is negative; null
        // values are skipped by getMaxValue.
        double max = 0;
        Number open;
        Number close;
        Number high;
        Number low;
        Number volumn;
        
        StockChartData cc = ChartXMLUtils.chartData4Stock(cd);

        // Any side other than "LEFT" takes the volume branch, so the right axis only ever
        // considers volume.
        for (int i = 0; i < cc.getCategoryLabelCount(); i++) {
            if(ComparatorUtils.equals("LEFT", leftOrRight)){
                open = cc.getOpenValue(i);
                max = getMaxValue(max, open);
                high = cc.getHighValue(i);
                max = getMaxValue(max, high);
                low = cc.getLowValue(i);
                max = getMaxValue(max, low);
                close = cc.getCloseValue(i);
                max = getMaxValue(max, close);
                
            }else{
                volumn = cc.getVolumn(i);
                max = getMaxValue(max, volumn);
            }
        }
        
        
        if(ComparatorUtils.equals("RIGHT", leftOrRight)){
            // Example: a largest volume of 82 gives an axis maximum of 328.
            max *= JUST_BEAUTIFUL;
        }  
        
        // 最大值与最小值相同时，给最大值加一些
        if (max == getMinValueFromData(cd, false,leftOrRight)) {
            max += 10;
        }
        return max;
    }
    
    /**
     * @param max 当前最大值
     * @param number 待比较的值，为null时忽略
     * @return 较大的值
     */
    private double getMaxValue(double max, Number number) {
        if(number == null){
            return max;
        }else{
            return Math.max(number.doubleValue(), max);
        }
    }

    /**
     * 根据图标数据求得对应指定轴在数据范围内的最小值
     *
     * @param cd 图表数据集
     * @param isLogAxis 是否为LogAxis
     * @return ,给对数刻度的最值做一段处理||在调用处要检查min与max是否一样
     */
    public double getMinValueFromData(ChartData cd, boolean isLogAxis,String leftOrRight) {
        // For a linear axis min starts at 0, so positive data leaves it at 0 and only negative
        // values lower it; values 3 and 8 give 0, while -5 gives -5.
        double min = 0;

        Number open;
        Number close;
        Number high;
        Number low;
        Number volumn;
        
        if (isLogAxis) {
            // On a log axis the search starts from the largest double so that the first accepted
            // value replaces it.
            min = Double.MAX_VALUE;
        }
        
        StockChartData cc = ChartXMLUtils.chartData4Stock(cd);
        for (int i = 0; i < cc.getCategoryLabelCount(); i++) {           
            if(ComparatorUtils.equals("LEFT", leftOrRight)){
                open = cc.getOpenValue(i);
                min = getMinValue(isLogAxis, min, open);
                high = cc.getHighValue(i);
                min = getMinValue(isLogAxis, min, high);
                low = cc.getLowValue(i);
                min = getMinValue(isLogAxis, min, low);
                close = cc.getCloseValue(i);
                min = getMinValue(isLogAxis, min, close);                
            }else{
                volumn = cc.getVolumn(i);
                min = getMinValue(isLogAxis, min, volumn);
            }
        }    
        
        
        // Only reachable on a log axis when no value fell strictly between 0 and 1; such an axis
        // then starts at 1.
        if (min == Double.MAX_VALUE) {
            return 1;
        }
        return min;
        
    }
    /**
     * @param isLogAxis 是否为对数轴，对数轴只取0到1之间的值
     * @param min 当前最小值
     * @param number 待比较的值，为null时忽略
     * @return 较小的值
     */
    private double getMinValue(boolean isLogAxis, double min, Number number) {
        if(number == null){
            return min;
        }
        if (isLogAxis) {
            double tmp = number.doubleValue();
            // Only values strictly between 0 and 1 can lower a log minimum; values 0.5, 2 and 0.2
            // give 0.2, while 0, negatives and values of 1 or more are ignored.
            if (tmp < min && tmp > 0 && tmp < 1) {
                min = tmp;
            }
        } else {
            min = (number.doubleValue() < min ? number.doubleValue() : min);
        }
        return min;
    }

    @Override
    protected DataPoint createDataPoint() {
        // Points of this plot are stock points that hold volume, open, high, low and close
        // together.
        return new DataPoint4Stock();
    }
    

    /**
     * 获得 plot 的图例 glyph。
     *
     * @return 图例 glyph
     */
    public LegendGlyph createLegendGlyph(PlotGlyph plot) {
        // Returns null when there is no plot glyph or no trend line on the first series, so
        // callers must handle a missing legend.
        LegendGlyph lg = null;
        
        if(plot == null){
            return lg;
        }
           	
    	List legendItemList = new ArrayList();
        int itemIndex = 0;
        
        // 趋势线作为图例项
        AttrTrendLine trendLine = (AttrTrendLine)getConditionCollection().getDataSeriesCondition(AttrTrendLine.class, plot.getSeries(0), null);
        if(trendLine != null) {
            for(int i = 0, size = trendLine.size(); i < size; i++) {
            	ConditionTrendLine condition = trendLine.get(i);
            	LegendItem li = new LegendItem(condition.getLine().getTrendLineName());
                LineStyleInfo line = condition.getLine().getLineStyleInfo();
                // Each trend-line legend item shows the line's series color with no marker.
                li.setLineMarkerIcon(new LineMarkerIcon(
                                         ColorBackground.getInstance(line.getAttrLineColor().getSeriesColor()), 
                                         1, new NullMarker()
                					 )); 	       
                legendItemList.add(li);
                
                itemIndex++;
            }
        }
        
        // No trend lines means no legend at all; the plot's own series are never listed.
        if(itemIndex == 0) {
          	return null;
        }
        
        // The Legend object is created on demand so that a plot with trend lines can still produce
        // a legend.
        if(getLegend() == null) {
	        setLegend(new Legend());
	    }
                
        lg = getLegend().createLegendGlyph(
                (LegendItem[])legendItemList.toArray(new LegendItem[itemIndex]));

        return lg;
    }
    

    /**
     * 创建 plot 的整体 glyph 。
     *
     * @param cd 图表的数据
     * @return Plot的整体 glyph 。
     */
    public PlotGlyph createPlotGlyph(ChartData cd) {
        StockPlotGlyph stockPlotGlyph = new StockPlotGlyph();
        
        // The data is converted once up front so the cast to StockChartData on the next line
        // holds.
        cd = ChartXMLUtils.chartData4Stock(cd);
        
        // Setting the error tip first lets the glyph carry it even though axes and series are
        // still installed afterwards.
        createErrTextGlyph(stockPlotGlyph, (StockChartData)cd);
        
        installAxisGlyph(stockPlotGlyph, cd);
        
        install4PlotGlyph(stockPlotGlyph, cd);

        // Set last because the x axis glyph only exists after installAxisGlyph has run.
        stockPlotGlyph.getxAxisGlyph().setDrawBetweenTick(true);
        
        return stockPlotGlyph;
    }
    
    /**
     * 生成为空值的图表数据
     * @return 返回股票图为空值的图表数据
     *
     */
    public ChartData createNullChartData(){
    	// The category array is empty, so every loop over the category count in this class does
    	// nothing for this data.
    	return new StockChartData(new String[]{}, new String[]{""}, new String[]{}, new String[]{""}, new String[]{""}, new String[]{""});    	
    }
    
    /**
     * 安装定制阴影和背景，
     *
     * @param stockPlotGlyph 股票图整体 glyph
     * @param cd 图表数据
     */
    public void install4PlotGlyph(StockPlotGlyph stockPlotGlyph, ChartData cd) {
        // 基类方法
        super.install4PlotGlyph(stockPlotGlyph, cd);
        
        // Runs after the base install so these stock styles are present on the glyph once
        // installation finishes.
        stockPlotGlyph.setDownBarBackground(downBarBackground);
        stockPlotGlyph.setDownBarBorderLineBackground(downBarBorderLineBackground);
        stockPlotGlyph.setDownBarBorderLineStyle(downBarBorderLineStyle);
        
        stockPlotGlyph.setUpBarBackground(upBarBackground); 
        stockPlotGlyph.setUpBarBorderLineBackground(upBarBorderLineBackground);
        stockPlotGlyph.setHighLowLineColor(highLowLineColor);
        stockPlotGlyph.setHighLowLineStyle(highLowLineStyle);
        stockPlotGlyph.setUpBarBorderLineStyle(upBarBorderLineStyle);
    }

    /**
     * 加入dataseries和dataPoint
     *
     * @param plot plot glyph
     * @param cd 图表数据
     */
    protected void addSeries2PlotGlyph(PlotGlyph plot, ChartData cd) {
    	// All values of a category live in one point of a single series rather than in one series
    	// per value kind.
    	StockChartData cc = ChartXMLUtils.chartData4Stock(cd);
    	
    	// 数据序列
        DataSeries dataSeries = createDataSeries(0);
        dataSeries.setSeriesName(Inter.getLocText("ChartF-Close"));
        
        plot.addSeries(dataSeries);
        
        // 数据点
        for (int i = 0; i < cc.getCategoryLabelCount(); i++) {
            DataPoint4Stock dataPoint = new DataPoint4Stock();
            dataPoint.setCategoryIndex(i);
            dataPoint.setSeriesIndex(0);

            // Missing values become NaN instead of 0, so an absent price is not drawn as a zero.
            double close = cc.getCloseValue(i) == null ? Double.NaN : cc.getCloseValue(i).doubleValue();
            double low = cc.getLowValue(i) == null ? Double.NaN : cc.getLowValue(i).doubleValue();
            double high = cc.getHighValue(i) == null ? Double.NaN : cc.getHighValue(i).doubleValue();
            double volumn = cc.getVolumn(i) == null ? Double.NaN : cc.getVolumn(i).doubleValue();
            double open = cc.getOpenValue(i) == null ? Double.NaN : cc.getOpenValue(i).doubleValue();

            // initValues takes volume first, then open, high, low, close, which differs from the
            // order of the reads above.
            dataPoint.initValues(volumn, open, high, low, close);
            
            // 创建数据点的名字
            if(i<cc.getCategoryLabelCount()){
                dataPoint.setCategoryName(Utils.objectToString(cc.getCategoryPresentLabel(i)));
                dataPoint.setCategoryOriginalName(Utils.objectToString(cc.getCategoryOriginalLabel(i)));
            }
            
            // Every point gets the same localized series name, while the series itself is named
            // after the close value.
            dataPoint.setSeriesName(Inter.getLocText("ChartF-Series_Name"));
            dataPoint.setSeriesOriginalName(Inter.getLocText("ChartF-Series_Name"));
            
            dataSeries.addDataPoint(dataPoint);
            // Data labels are created after the point joins its series, using the plot's condition
            // collection.
            createDataLabel4DataPointWithCondition(dataPoint, getConditionCollection());
        }
    }
    
    /**
    * 给plot填充xAxis和yAxis
    * @param stockPlotGlyph 股票图plot对象
    * @param chartData 图表数据
    * */
    public void installAxisGlyph(StockPlotGlyph stockPlotGlyph,ChartData chartData){
        // The x axis glyph is built first because the trend-line extension at the end works on it.
        AxisGlyph xAxisGlyph = getxAxis().createAxisGlyph(chartData);
        stockPlotGlyph.setxAxisGlyph(xAxisGlyph);
        xAxisGlyph.setAxisType("xAxis");
        
        // 设置主坐标轴范围，让主坐标做为股票、开盘等坐标
        AxisGlyph yAxisGlyph = getyAxis().createAxisGlyph(chartData);
        // The price axis range spans all four price values; with a log axis the minimum comes from
        // values between 0 and 1 only.
        yAxisGlyph.initMinMaxValue(
        		getMinValueFromData(chartData, yAxisGlyph.isLog(), "LEFT"),
        		getMaxValueFromData(chartData, "LEFT"));
        yAxisGlyph.setAxisType("yAxis");
        stockPlotGlyph.setyAxisGlyph(yAxisGlyph);
        
        // 设置副坐标轴范围，让副坐标轴做为成交量坐标轴
        StockChartData stockData = ChartXMLUtils.chartData4Stock(chartData);
        // Without volume data no second axis glyph is set, so later code must not assume one
        // exists.
        if (stockData.getVolumnCount() > 0) {
        	//成交量设置Axis
            AxisGlyph secondAxisGlyph = getSecondAxis().createAxisGlyph(chartData);
            secondAxisGlyph.initMinMaxValue(
            		getMinValueFromData(chartData, secondAxisGlyph.isLog(), "RIGHT"),
            		getMaxValueFromData(chartData, "RIGHT"));
            secondAxisGlyph.setAxisType("secondAxis");
            stockPlotGlyph.setSecondAxisGlyph(secondAxisGlyph);
        }
        
        // 根据趋势线扩展坐标轴范围
        stockPlotGlyph.axisExtendsMaxMinValueWithTrendLine(xAxisGlyph);
    }
    
    /**
     * 股票图不支持条件属性。
     * @return 返回假。
     *
     */
    public boolean isSupportDataSeriesCondition(){
    	return false;
    }

    /**
     * 股票图不支持浮动提示。
     * @return 返回假。
     *
     */
    public boolean isSupportTooltipInInteractivePane(){
    	return false;
    }

    /**
     * 股票图不支持分类轴过滤。
     * @return 返回假。
     *
     */
    public boolean isSupportCategoryFilter(){
    	return false;
    }

    /**
     * 股票图不支持序列轴过滤。
     * @return 返回假。
     *
     */
    public boolean isSupportSeriesFilter(){
    	return false;
    }
    
    /**
     * 股票图支持数据表
     * @return 返回真。
     *
     */
    public boolean isSupportDataSheet(){
    	return true;
    }
    
    /**
     * 股票图没有数据标签功能。
     * @return 返回假。
     *
     */
    public boolean isSupportDataLabelAttr(){
    	return false;
    }
    
    /**
     * 股票图支持标签缩减。
     * @return 返回真。
     *
     */
    public boolean isSupportZoomCategoryAxis(){
    	return true;
    }
    
    /**
     * 数据缺少最高、最低或收盘值时，设置错误提示和错误图片
     * @param stockPlotGlyph 股票图整体 glyph
     * @param chartData 股票图数据
     */
    private void createErrTextGlyph(StockPlotGlyph stockPlotGlyph, StockChartData chartData) {
        // Nothing is recorded when high, low and close all have at least one value; open and
        // volume are not checked.
        if(isNotNullData(chartData)){
            return;
        }

        // Each missing column adds its localized name preceded by a space, so a lack of both high
        // and close gives two names in that order.
        String errtext = "";
        if(chartData.getHighCount()<=0){
            errtext += " " + Inter.getLocText("ChartF_Stock_High");
        }
        if(chartData.getLowCount()<=0){
            errtext += " " + Inter.getLocText("ChartF_Stock_Low");
        }
        if(chartData.getCloseCount()<=0){
            errtext += " " + Inter.getLocText("ChartF_Stock_Close");
        }
        stockPlotGlyph.setErrorToopTip(errtext);
        // The error image is loaded from the classpath resource path given here.
        stockPlotGlyph.setErrorImage(BaseUtils.readImage("com/fr/chart/base/dataError.gif"));
    }

    private boolean isNotNullData(StockChartData chartData) {
        return (chartData.getHighCount()>0) && (chartData.getLowCount()>0) && (chartData.getCloseCount()>0);
    }
    
    /**
     * 与传入的图表属性做比较
     * @param obj 图表属性
     * @return 若类型一致则返回true，否则返回false
     */
	public boolean matchPlotType(Plot obj) {
		return obj instanceof StockPlot;
	}
	
	/**
	 * 返回默认的图表数据用于展示图表样式
	 * @return 返回默认的图表数据
	 */
	public ChartData defaultChartData() {
		// The cast assumes the x axis is a CategoryAxis, as the constructor and readXML set it.
		CategoryAxis cAxis = (CategoryAxis)getxAxis();
		// Date-type category axes get date category labels and others get string labels; the value
		// series are the same in both cases.
		return cAxis.isDate() ? new StockChartData(
    			ChartUtils.STOCK_CATEGORY_DATE,
    			OPEN_VALUE, HIGH_VALUE, LOW_VALUE, CLOSE_VALUE, VOLUME_VALUE)
    			:new StockChartData(ChartUtils.STOCK_CATEGORY_STRING, 
    		    			OPEN_VALUE, HIGH_VALUE, LOW_VALUE, CLOSE_VALUE, VOLUME_VALUE);
	}
	
    public int [] getInteractivePaneArrayThatNotSurpport(){
        return new int[]{0};
    }
	
    /**
     * 读取。
     *
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
        // The base class reads its own children first; this method then handles the stock-specific
        // child tags of the current node.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("StockAttr")) { //$NON-NLS-1$
                readStockAttr(reader);
            } else if ("CategoryAxis".equals(tagName)) {
                // CategoryAxis, PriceAxis and VolumeAxis are wrapper tags whose inner element
                // holds the axis; an inner tag with any other name is ignored and the old axis is
                // kept.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("CategoryAxis")) {
                            setxAxis((CategoryAxis) reader.readXMLObject(new CategoryAxis()));
                        }
                    }
                });
            } else if ("PriceAxis".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("ValueAxis")) {
                            setyAxis((ValueAxis) reader.readXMLObject(new ValueAxis()));
                        }
                    }
                });
            } else if ("VolumeAxis".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("ValueAxis")) {
                            setSecondAxis((ValueAxis) reader.readXMLObject(new ValueAxis()));
                        }
                    }
                });
            } else if ("BG".equals(tagName)) {
                String tmpVal = reader.getAttrAsString("color", null);
                if (tmpVal != null) {
                    // The stored integer is read with its alpha bits, matching colors written with
                    // getRGB.
                    setVerticalIntervalBackgroundColor(new Color(Integer.parseInt(tmpVal), true));
                }
            }
        }
    }

    /**
     * 读取StockAttr字段
     * @param reader XML可读流
     */
    private void readStockAttr(XMLableReader reader){
        String tmpVal;
        
        // Attributes that are absent leave the current field values untouched; a non-numeric value
        // makes Integer.parseInt throw NumberFormatException.
        if ((tmpVal = reader.getAttrAsString("highLowLineStyle", null)) != null) { //$NON-NLS-1$
            highLowLineStyle = Integer.parseInt(tmpVal);
        }

        if ((tmpVal = reader.getAttrAsString("highLowLineColor", null)) != null) {
            // Colors are rebuilt with alpha from the ARGB integer that writeXML stores through
            // getRGB, so transparency survives a write and read cycle.
            highLowLineColor = new Color(Integer.parseInt(tmpVal), true);
        }

        if ((tmpVal = reader.getAttrAsString("upColor", null)) != null) {
            upBarBackground = new Color(Integer.parseInt(tmpVal), true);
        }

        if ((tmpVal = reader.getAttrAsString("upLineColor", null)) != null) {
            upBarBorderLineBackground = new Color(Integer.parseInt(tmpVal), true);
        }

        if ((tmpVal = reader.getAttrAsString("downColor", null)) != null) {
            downBarBackground = new Color(Integer.parseInt(tmpVal), true);
        }

        if ((tmpVal = reader.getAttrAsString("downLineColor", null)) != null) {
            downBarBorderLineBackground = new Color(Integer.parseInt(tmpVal), true);
        }
        
        // Unlike the other attributes, the two bar border styles fall back to 1 when absent
        // instead of keeping their current values.
        setUpBarBorderLineStyle(reader.getAttrAsInt("upBarBorderLineStyle", 1));
        setDownBarBorderLineStyle(reader.getAttrAsInt("downBarBorderLineStyle", 1));
    }
    
    /**
     * 写入。
     *
     * @param writer xml写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        // The base class content is written inside the StockPlot element, ahead of the StockAttr
        // child.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        
        writer.startTAG("StockAttr");
        writer.attr("highLowLineStyle", highLowLineStyle);
        writer.attr("upBarBorderLineStyle", upBarBorderLineStyle);
        writer.attr("downBarBorderLineStyle", downBarBorderLineStyle);
            
        // Null colors are simply omitted, so reading the result back keeps whatever color the
        // reading object already has.
        if (highLowLineColor != null) {
            writer.attr("highLowLineColor", highLowLineColor.getRGB());
        }
        if (upBarBackground != null) {
            writer.attr("upColor", upBarBackground.getRGB());
        }
        if (upBarBorderLineBackground != null) {
            writer.attr("upLineColor", upBarBorderLineBackground.getRGB());
        }
        if (downBarBackground != null) {
            writer.attr("downColor", downBarBackground.getRGB());
        }
        if (downBarBorderLineBackground != null) {
            writer.attr("downLineColor", downBarBorderLineBackground.getRGB());
        }
        // The first end closes StockAttr and the second closes the StockPlot element opened at the
        // start.
        writer.end();
        writer.end();
    }

    /**
     * 判断两个Plot对象是否相等
     * @param ob 图表类型对象
     * @return 相等则返回真，否则返回假
     */
    public boolean equals(Object ob) {
        // Both plots must be StockPlot instances, be equal in the base class and match in all
        // eight stock style fields; colors go through ComparatorUtils.equals so null colors can be
        // compared.
        return (ob instanceof StockPlot)
                && super.equals(ob)
                && ComparatorUtils.equals(((StockPlot)ob).getDownBarBorderLineBackground(), downBarBorderLineBackground)
                && ComparatorUtils.equals(((StockPlot)ob).getDownBarBackground(), downBarBackground)
                && ((StockPlot)ob).getDownBarBorderLineStyle() == downBarBorderLineStyle
                && ((StockPlot)ob).getUpBarBorderLineStyle() == upBarBorderLineStyle
                && ComparatorUtils.equals(((StockPlot)ob).getUpBarBorderLineBackground(), upBarBorderLineBackground)
                && ComparatorUtils.equals(((StockPlot)ob).getUpBarBackground(), upBarBackground)
                && ((StockPlot)ob).getHighLowLineStyle() == highLowLineStyle
                && ComparatorUtils.equals(((StockPlot)ob).getHighLowLineColor(), highLowLineColor);
    }
    
    
    /**
	 * 复制克隆函数
	 * @return 对象
	 * @throws java.lang.CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException  {
		// The stock fields are ints and Color objects, which cannot be changed after creation, so
		// a copy that shares them cannot alter the original through these fields.
		return (StockPlot)super.clone();
    }
}
