/*
 * Models a bubble chart: each cell of BubbleChartData (series i, category j) has an X, a Y and a
 * size value, and each cell becomes one DataPoint4Bubble in a BubblePlotGlyph. Three settings live
 * on the plot: the largest bubble in pixels, whether bubbles are compared by width or by area, and
 * whether negative bubbles are shown. createPlotGlyph first calls install4PlotGlyph, which runs
 * the parent setup and then copies these settings onto the glyph, and only then installs the axes.
 * The X and Y axis bounds come from scanning the data; the Y scans count only series whose
 * AttrAxisPosition condition matches the requested axis. The settings are saved in, and read back
 * from, a BubblePlotAttr XML child.
 */
package com.fr.chart.chartattr;

import com.fr.base.ScreenResolution;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrColor;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartglyph.BubblePlotGlyph;
import com.fr.chart.chartglyph.CircleFilledMarker;
import com.fr.chart.chartglyph.DataPoint4Bubble;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 描述：气泡图
 */

public class BubblePlot extends XYPlot {
    /**
     * Same text as the outer tag that writeXML opens.
     */
    public final static String XML_TAG = "BubblePlot";
    /**
     * BUBBLE_WIDTH and BUBBLE_AREA are the two named values of seriesEqualsBubbleInWidthOrArea;
     * readXML falls back to BUBBLE_WIDTH.
     */
    public static final int BUBBLE_WIDTH = 1;
    public static final int BUBBLE_AREA = 2;
    private static final long serialVersionUID = 4947317115978934717L;
    /**
     * Added to the Y maximum when it equals the Y minimum, so the axis keeps a nonzero span.
     */
    private static final double MORETHANMIN = 10D;
    /**
     * 气泡图的气泡的最大像素值
     */
    private double maxBubblePixel = 30.0;
    /**
     * 相同系列的气泡数据是取宽度还是面积来比较
     */
    private int seriesEqualsBubbleInWidthOrArea = BUBBLE_WIDTH;
    /**
     * 是否显示负值气泡
     */
    private boolean isShowNegativeBubble = true;

    /**
     * Keeps the field defaults: 30 pixels, width comparison, negative bubbles shown.
     */
    public BubblePlot() {
    }

    /**
     * No range check is made here. The value is copied into a glyph only when install4PlotGlyph
     * runs, so a glyph that already exists keeps its old size.
     */
    public void setMaxBubblePixel(double maxBubblePixel) {
        this.maxBubblePixel = maxBubblePixel;
    }

    /**
     * 获取maxBubblePixel, 返回最大气泡的像素
     *
     * @return 返回气泡最大像素
     */
    public double getMaxBubblePixel() {
        return this.maxBubblePixel;
    }

    /**
     * 设置相同系列的气泡数据是取宽度还是面积来比较
     *
     * @param seriesEqualsBubbleInWidthOrArea 宽度还是面积
     */
    public void setSeriesEqualsBubbleInWidthOrArea(int seriesEqualsBubbleInWidthOrArea) {
        // Any int is stored; BUBBLE_WIDTH and BUBBLE_AREA are the only named values, and the int
        // reaches the glyph through setSeriesEqualsBubbleType.
        this.seriesEqualsBubbleInWidthOrArea = seriesEqualsBubbleInWidthOrArea;
    }

    /**
     * 获取相同系列的气泡数据是取宽度还是面积来比较的类型
     *
     * @return 宽度还是面积
     */
    public int getSeriesEqualsBubbleInWidthOrArea() {
        return this.seriesEqualsBubbleInWidthOrArea;
    }

    public void setShowNegativeBubble(boolean isNegative) {
        this.isShowNegativeBubble = isNegative;
    }

    public boolean isShowNegativeBubble() {
        return this.isShowNegativeBubble;
    }

    /**
     * Placeholder data with one category name and a single cell whose X, Y and size are all empty
     * strings.
     */
    public ChartData createNullChartData() {
        String[] catename = new String[]{""};
        String[][] xvalue = new String[][]{{""}};
        String[][] yvalue = new String[][]{{""}};
        String[][] size = new String[][]{{""}};
        return new BubbleChartData(catename, xvalue, yvalue, size);
    }

    /**
     * The glyph settings and series are installed before installAxisGlyph, which takes the same
     * chartData.
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        BubblePlotGlyph plotGlyph = new BubblePlotGlyph();
        install4PlotGlyph(plotGlyph, chartData);
        this.installAxisGlyph(plotGlyph, chartData);
        return plotGlyph;
    }

    /**
     * 以最大气泡像素值作为标记大小
     */
    protected double getMarkerSize() {
        // Overrides the parent marker size, so markers scale with the largest bubble setting
        // rather than a fixed size.
        return this.getMaxBubblePixel();
    }

    public boolean isSupportSeriesDrag() {
        return true;
    }

    /**
     * 获取X的最大值
     *
     * @param cd 图表数据
     * @return 返回最大值
     */
    protected double getMaxValue4XValue(ChartData cd) {
        // The scan starts at 0, so the result is never below 0, and null cells are skipped; if
        // every X is negative, 0 is returned. With the default sample data the result is 16.
        double maxValue = 0;
        BubbleChartData chartData = ChartXMLUtils.chartData4Bubble(cd);
        for (int i = 0; i < chartData.getItemCount(); i++) {
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                Number value = chartData.getX(i, j);
                if (value != null) {
                    maxValue = maxValue > value.doubleValue() ? maxValue : value.doubleValue();
                }
            }
        }
        return maxValue;
    }

    /**
     * 获取X的最小值
     *
     * @param cd    图表数据
     * @param isLog 是否是对数坐标轴
     * @return 返回最小值
     */
    public double getMinValue4XValue(ChartData cd, boolean isLog) {
        // In linear mode the scan starts at 0, so the result is at most 0. In log mode only
        // positive X values count, and 1 is returned if there are none; for X values {-2, 0.5, 3}
        // log mode gives 0.5.
        BubbleChartData chartData = ChartXMLUtils.chartData4Bubble(cd);
        double minValue = 0;
        if (isLog) {
            minValue = Double.MAX_VALUE;
        }
        for (int i = 0; i < chartData.getItemCount(); i++) {
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                Number value = chartData.getX(i, j);
                if (value != null) {
                    if (isLog) {
                        if ((value.doubleValue() > 0) && (value.doubleValue() < minValue)) {
                            minValue = value.doubleValue();
                        }
                    } else {
                        minValue = minValue < value.doubleValue() ? minValue : value.doubleValue();
                    }
                }
            }
        }
        if (isLog && minValue == Double.MAX_VALUE) {
            minValue = 1;
        }
        return minValue;
    }

    /**
     * Categories are the outer loop and series the inner loop, and only series whose axis position
     * equals leftOrRight take part. In log mode only values strictly between 0 and 1 are
     * candidates, so {0.2, 5} gives 0.2 and {3, 5} gives 1. In linear mode the start value 0 caps
     * the result at 0.
     */
    public double getMinValueFromData(ChartData cd, boolean isLog, String leftOrRight) {
        BubbleChartData chartData = null;
        chartData = ChartXMLUtils.chartData4Bubble(cd);
        double currentMinValue = 0;
        if ((isLog)) {
            currentMinValue = Double.MAX_VALUE;
        }
        double value = 0;
        for (int j = 0; j < cd.getCategoryLabelCount(); j++) {
            for (int i = 0; i < chartData.getItemCount(); i++) {
                Number number = (chartData.getY(i, j));
                // The axis position is looked up for every cell by series index i, so all cells of
                // one series fall on the same side.
                AttrAxisPosition seriesAttr = ((AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, i));
                if (number != null && ComparatorUtils.equals(leftOrRight, seriesAttr.getAxisPosition())) {
                    if ((isLog)) {
                        value = number.doubleValue();
                        if ((value < currentMinValue) && (value < 1) && (value > 0)) {
                            currentMinValue = value;
                        }
                    } else {
                        currentMinValue = (number.doubleValue() < currentMinValue ? number.doubleValue() : currentMinValue);
                    }
                }
            }
        }
        // Only log mode can still hold Double.MAX_VALUE here, because linear mode starts at 0.
        if (currentMinValue == Double.MAX_VALUE) {
            return 1d;
        }
        return currentMinValue;
    }

    /**
     * 获取Y值的最大值
     *
     * @param cd 图表数据
     * @return 返回最大值
     */
    public double getMaxValueFromData(ChartData cd, String leftOrRight) {
        // Like the minimum, this scans Y of the series on the axis named by leftOrRight. It starts
        // at 0, so the result is never negative.
        BubbleChartData chartData = null;
        chartData = ChartXMLUtils.chartData4Bubble(cd);
        double currentMaxValue = 0;
        Number number = null;
        for (int j = 0; j < cd.getCategoryLabelCount(); j++) {
            for (int i = 0; i < chartData.getItemCount(); i++) {
                number = (chartData.getY(i, j));
                AttrAxisPosition seriesAttr = ((AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, i));
                if (number != null && ComparatorUtils.equals(leftOrRight, seriesAttr.getAxisPosition())) {
                    currentMaxValue = (number.doubleValue() > currentMaxValue ? number.doubleValue() : currentMaxValue);
                }
            }
        }
        // The maximum starts at 0 and the linear minimum also starts at 0, so the two can only be
        // equal when both are 0. That happens when every Y on this axis is 0 or no series uses
        // this axis, and then 10 is returned.
        if (currentMaxValue == getMinValueFromData(cd, false, leftOrRight)) {
            return currentMaxValue + MORETHANMIN;
        }
        return currentMaxValue;
    }

    /**
     * 添加系列到PlotGlyph中
     *
     * @param plotGlyph 图表Plot数据
     * @param chartData 图表数据
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {
        // The generic ChartData is converted to bubble data before each cell is turned into a
        // point.
        BubbleChartData cd = ChartXMLUtils.chartData4Bubble(chartData);
        addSeriesByIndex(plotGlyph, cd);
    }

    /**
     * 指定系列和指定分类索引，添加X,Y,SIZE数据到DataPoint4Bubble中。
     *
     * @param plotGlyph plotGlyph
     * @param chartData chartData
     */
    private void addSeriesByIndex(PlotGlyph plotGlyph, BubbleChartData chartData) {
        // Each data item becomes one DataSeries, added to the glyph before it is filled, so series
        // order in the glyph follows item order.
        for (int i = 0; i < chartData.getItemCount(); i++) {
            DataSeries dataSeries = this.createDataSeries(i);
            dataSeries.setSeriesName(Utils.objectToString(chartData.getPresentItem(i)));
            plotGlyph.addSeries(dataSeries);
            for (int j = 0; j < chartData.getCategoryLabelCount(); j++) {
                DataPoint4Bubble dataPoint = new DataPoint4Bubble();
                dataPoint.setCategoryIndex(j);
                dataPoint.setSeriesIndex(i);
                if (i < chartData.getItemCount() && j < chartData.getCategoryLabelCount()) {
                    Number x_value = chartData.getX(i, j);
                    Number y_value = chartData.getY(i, j);
                    Number size_value = chartData.getSize(i, j);
                    //没数据的地方，画不显示点
                    dataPoint.setX(x_value == null ? 0 : x_value.doubleValue());
                    dataPoint.setValue(y_value == null ? 0 : y_value.doubleValue());
                    dataPoint.setSizeValue(size_value == null ? 0 : size_value.doubleValue());
                    if (x_value == null || y_value == null || size_value == null) {
                        dataPoint.setValueIsNull(true);
                    }
                }
                if (j < chartData.getCategoryLabelCount()) {
                    // The shown label and the original label are both stored, as they may differ.
                    dataPoint.setCategoryName(Utils.objectToString(chartData.getCategoryPresentLabel(j)));
                    dataPoint.setCategoryOriginalName(Utils.objectToString(chartData.getCategoryOriginalLabel(j)));
                }
                //系列名
                if (i < chartData.getItemCount()) {
                    dataPoint.setSeriesName(Utils.objectToString(chartData.getPresentItem(i)));
                    dataPoint.setSeriesOriginalName(Utils.objectToString(chartData.getOriginalItem(i)));
                }
                dataSeries.addDataPoint(dataPoint);
            }
        }
        // Labels are created only once every series and point has been added to the glyph.
        this.createDataPointLabel(plotGlyph);
    }

    /**
     * 设置气泡图PlotGlyph的属性
     *
     * @param bpl       bpl
     * @param chartData chartData
     */
    public void install4PlotGlyph(BubblePlotGlyph bpl,
                                  ChartData chartData) {
        // The parent settings go first, then the three bubble settings.
        super.install4PlotGlyph(bpl, chartData);
        bpl.setMaxBubblePixel(this.maxBubblePixel);
        bpl.setSeriesEqualsBubbleType(this.seriesEqualsBubbleInWidthOrArea);
        bpl.setShowNegativeBubble(isShowNegativeBubble());
    }

    /**
     * 获取图例列表
     */
    public LegendItem[] createLegendItems(PlotGlyph plotGlyph) {
        if (plotGlyph == null) {
            // With no glyph there are no series, so an empty array is returned.
            return new LegendItem[0];
        } else {
            return this.createLegendItems(plotGlyph, plotGlyph.getSeriesSize());
        }
    }

    /**
     * The legend icon is a filled circle. When a legend exists, its size is 80% of the legend
     * font's shown size at screen resolution, e.g. 10 px becomes 8. Its fill comes from the
     * series' AttrColor condition, and dealCondition applies the remaining series conditions last.
     */
    protected LineMarkerIcon getLegendMarkerIcon(DataSeries ds, Color[] color) {
        LineMarkerIcon itemIcon = new LineMarkerIcon();
        Marker marker = new CircleFilledMarker();

        if (this.getLegend() != null) {
            FRFont legend_FRFont = this.getLegend().getFRFont();
            int dpi = ScreenResolution.getScreenResolution();
            int markerSize = legend_FRFont.getShowSize(dpi);
            // Without a legend the marker keeps the default size of CircleFilledMarker.
            marker.setSize(markerSize * 0.8);
        }
        AttrColor attrBackground = (AttrColor) getConditionCollection().getDataSeriesCondition(AttrColor.class, ds, color);

        marker.setBackground(ColorBackground.getInstance(attrBackground.getSeriesColor()));

        itemIcon.setMarker(marker);

        dealCondition(itemIcon, ds, color);
        return itemIcon;
    }

    public String getPlotDataPaneName() {
        return "BubblePlot";
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_BubbleChart");
    }

    /**
     * Sample data for defaultChartData: seven labels, each row with one X, one Y and one size
     * value, read in the same order as the labels.
     */
    private static final String[] BUBBLECATENAME = {"A", "B", "C", "D", "E", "F", "G"};

    private static final String[][] XVALUE = {{"8"}, {"11"}, {"16"}, {"13"}, {"4"}, {"9"}, {"5"}};

    private static final String[][] YVALUE = {{"17"}, {"28"}, {"14"}, {"20"}, {"12"}, {"6"}, {"23"}};

    private static final String[][] SIZE = {{"13"}, {"26"}, {"10"}, {"28"}, {"27"}, {"16"}, {"30"}};
    //气泡图的默认图表数据
    public static final BubbleChartData BUBBLE_CHART_DATA = new BubbleChartData(BUBBLECATENAME, XVALUE, YVALUE, SIZE);

    /**
     * 是否与指定的图表标签匹配.
     *
     * @param newPlot 图表标签.
     * @return 是，返回true。
     */
    public boolean matchPlotType(Plot newPlot) {
        // Any BubblePlot, including subclasses, counts as a match.
        return newPlot instanceof BubblePlot;
    }

    /**
     * 默认的子类的图表数据类型
     *
     * @return 气泡图表数据
     */
    public ChartData defaultChartData() {
        return BUBBLE_CHART_DATA;
    }

    /**
     * 是否支持分类过滤
     *
     * @return 不支持则返回false
     */
    public boolean isSupportCategoryFilter() {

        return false;
    }

    /**
     * 气泡图不支持百分比展示
     *
     * @return 不支持返回false。
     */
    public boolean isSupportValuePercent() {
        return false;
    }

    /**
     * 相等的统一判断
     *
     * @param ob 比较的对象
     * @return 属性是否相等
     */
    public boolean equals(Object ob) {
        // The parent state must match, and all three bubble settings must be equal.
        return (ob instanceof BubblePlot && super.equals(ob) &&
                ((BubblePlot) ob).getMaxBubblePixel() == this.maxBubblePixel &&
                ((BubblePlot) ob).getSeriesEqualsBubbleInWidthOrArea() == this.seriesEqualsBubbleInWidthOrArea &&
                ((BubblePlot) ob).isShowNegativeBubble() == this.isShowNegativeBubble);
    }

    /**
     * 读取xml
     *
     * @param reader reader
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a child tag named BubblePlotAttr is handled here. Its missing attributes fall back
        // to the same defaults as the fields.
        if (reader.isChildNode()) {

            String tagName = reader.getTagName();
            if (tagName.equals("BubblePlotAttr")) {
                this.setMaxBubblePixel(reader.getAttrAsDouble("bubbleSize", 30.0));
                this.setSeriesEqualsBubbleInWidthOrArea(reader.getAttrAsInt("bubbleType", BUBBLE_WIDTH));
                this.setShowNegativeBubble(reader.getAttrAsBoolean("isNegative", true));
            }
        }
    }


    /**
     * 写入xml
     *
     * @param writer writer
     */
    public void writeXML(XMLPrintWriter writer) {

        // The parent output is nested inside the BubblePlot tag, followed by BubblePlotAttr. The
        // attribute names bubbleSize, bubbleType and isNegative must stay in line with readXML.
        writer.startTAG("BubblePlot");
        super.writeXML(writer);
        writer.startTAG("BubblePlotAttr")
                .attr("bubbleSize", this.maxBubblePixel)
                .attr("bubbleType", this.getSeriesEqualsBubbleInWidthOrArea())
                .attr("isNegative", this.isShowNegativeBubble)
                .end();
        writer.end();
    }

}
