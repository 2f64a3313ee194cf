/*
 * Meter (gauge) plot. It holds a MeterStyle that is handed to the MeterPlotGlyph, and it turns
 * meter chart data into a single series with one data point per category label. Formula handling,
 * XML reading and writing, equality and cloning all pass through to the meter style after the base
 * plot does its part. Legend attributes are reset both in the constructor and when another plot is
 * converted to this one.
 */
package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.MeterChartData;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.MeterCustomStyle;
import com.fr.chart.chartglyph.MeterPlotGlyph;
import com.fr.chart.chartglyph.MeterStyle;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * 仪表图
 */
public class MeterPlot extends Plot {
    private static final long serialVersionUID = 1L;
    public static String XML_TAG = "MeterPlot";

    public static final String[] METERTYPE = new String[]{
            Inter.getLocText("Meter_Single"),
            Inter.getLocText("Meter_More")
    };

    /**
     * The style may be replaced through setMeterStyle or readXML. The formula, XML and clone
     * methods check it for null; install4PlotGlyph passes it to the glyph as it is.
     */
    protected MeterStyle meterStyle = new MeterStyle();

    public MeterPlot() {
        this.resetNullLegendAttr();
    }

    /**
     * 设置仪表图样式
     *
     * @param meterStyle 仪表图展示样式
     */
    public void setMeterStyle(MeterStyle meterStyle) {
        this.meterStyle = meterStyle;
    }

    /**
     * 获取仪表图样式
     *
     * @return 仪表图展示样式
     */
    public MeterStyle getMeterStyle() {
        return this.meterStyle;
    }

    /**
     * 绘图名称
     *
     * @return 名称
     */
    public String getPlotName() {
        return Inter.getLocText("ChartF-Meter");
    }

    /**
     * 创建绘图
     *
     * @param chartData 数据
     * @return 绘图
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        MeterPlotGlyph plotGlyph = new MeterPlotGlyph();
        install4PlotGlyph(plotGlyph, chartData);
        return plotGlyph;
    }

    public void install4PlotGlyph(MeterPlotGlyph meterPlotGlyph, ChartData chartData) {
        super.install4PlotGlyph(meterPlotGlyph, chartData);
        meterPlotGlyph.setMeterStyle(meterStyle);
    }


    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {
        // Any chart data is first converted to MeterChartData, which supplies the category labels
        // and values read in addSeriesByIndex.
        MeterChartData cd = ChartXMLUtils.chartData4Meter(chartData);
        this.addSeriesByIndex(plotGlyph, cd);
    }

    /**
     * For example, labels ["A", "B"] with values [80, null] give two points in series 0. The first
     * is category 0 with value 80. The second is category 1 with value 0, flagged as a null value.
     * Every point and the series are named "1". Data labels are created after all points are
     * added.
     */
    protected void addSeriesByIndex(PlotGlyph plotGlyph, MeterChartData chartData) {
        int namesCount = chartData.getCategoryLabelCount();
        DataSeries dataSeries = createDataSeries(0);
        // 仪表图只有一个系列
        dataSeries.setSeriesName("1");
        plotGlyph.addSeries(dataSeries);
        for (int nameIndex = 0; nameIndex < namesCount; nameIndex++) {
            DataPoint dataPoint = this.createDataPoint();
            dataPoint.setCategoryIndex(nameIndex);
            dataPoint.setSeriesIndex(0);

            //设置point value
            double value = 0;
            Number number = chartData.getValue(nameIndex);
            if (number != null) {
                value = number.doubleValue();
            } else {
                // The point keeps 0 as its value, but the flag lets later code tell a missing
                // value from a real zero.
                dataPoint.setValueIsNull(true);
                value = 0;
            }
            dataPoint.setValue(value);

            //设置名字
            if (nameIndex < chartData.getCategoryLabelCount()) {
                dataPoint.setCategoryName(Utils.objectToString(chartData.getCategoryPresentLabel(nameIndex)));
                dataPoint.setCategoryOriginalName(Utils.objectToString(chartData.getCategoryOriginalLabel(nameIndex)));
            }
            dataPoint.setSeriesName("1");
            dataPoint.setSeriesOriginalName("1");

            dataSeries.addDataPoint(dataPoint);
        }
        createDataPointLabel(plotGlyph);
    }

    public boolean isSupportSeriesFilter() {
        return false;
    }

    /**
     * 是否是同一种绘图
     *
     * @param newPlot 绘图
     * @return 是否相同
     */
    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof MeterPlot;
    }

    /**
     * 默认数据
     *
     * @return 默认数据
     */
    public ChartData defaultChartData() {
        return METERDATA;
    }

    /**
     * The same single instance is returned by every call to defaultChartData. It holds one
     * localized label with the value "120".
     */
    private static final MeterChartData METERDATA = new MeterChartData(new String[]{
            Inter.getLocText("ChartF-Meter")
    }, new String[]{
            "120"
    });

    /**
     * 从某种绘图转化成该绘图时初始化独特属性 如图例或一些组件属性的切换
     *
     * @param oldPlot 旧绘图
     */
    public void clearConditionAttrAndRenewLegend(Plot oldPlot) {
        super.clearConditionAttrAndRenewLegend(oldPlot);
        // The base conversion runs first, then the legend is reset again, as in the constructor.
        this.resetNullLegendAttr();
    }

    public String getPlotDataPaneName() {
        return XML_TAG;
    }

    /**
     * 处理公式
     *
     * @param calculator 公式计算类
     */
    public void dealFormula(Calculator calculator) {
        // Formula evaluation, the execute-sequence list and the formula position update in
        // modFormulaString each handle the base plot first, then the meter style when there is
        // one.
        super.dealFormula(calculator);
        if (meterStyle != null) {
            meterStyle.dealFormula(calculator);
        }
    }

    /**
     * 获取公式序列
     *
     * @param result     公式序列
     * @param calculator 公式计算类
     */
    public void buidExecuteSequenceList(List result, Calculator calculator) {
        super.buidExecuteSequenceList(result, calculator);
        if (meterStyle != null) {
            meterStyle.buidExecuteSequenceList(result, calculator);
        }
    }

    /**
     * 处理公式
     *
     * @param mod 位置信息
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        super.modFormulaString(mod);
        if (meterStyle != null) {
            meterStyle.modFormulaString(mod);
        }
    }

    public boolean isSupportDataSeriesCondition() {
        return false;
    }

    public boolean isSupportDataLabelAttr() {
        return false;
    }


    public boolean isSupportTooltipInInteractivePane() {
        return false;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public ChartData createNullChartData() {
        // Placeholder data with one empty label and a value of "0".
        return new MeterChartData(new String[]{""}, new String[]{"0"});
    }

    /***************************读写XML*****************************/

    /**
     * 写入XML
     *
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The style's XML is written inside the MeterPlot element, after the base plot's content.
        // readXML reads it back from the same level.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        if (meterStyle != null) {
            meterStyle.writeXML(writer);
        }
        writer.end();
    }

    /**
     * 读取XML
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("MeterStyle".equals(tagName)) {
                // The tag name decides the class: a "MeterCustomStyle" element is read into a
                // MeterCustomStyle, and a plain "MeterStyle" element into a MeterStyle.
                this.meterStyle = (MeterStyle) reader.readXMLObject(new MeterStyle());
            } else if ("MeterCustomStyle".equals(tagName)) {
                this.meterStyle = (MeterStyle) reader.readXMLObject(new MeterCustomStyle());
            }
        }
    }

    /**
     * 是否相等
     *
     * @param ob 待比较的对象
     * @return 相等则返回true
     */
    public boolean equals(Object ob) {
        return ob instanceof MeterPlot && super.equals(ob) && ComparatorUtils.equals(((MeterPlot) ob).getMeterStyle(), meterStyle);
    }

    public Object clone() throws CloneNotSupportedException {
        MeterPlot cloned = (MeterPlot) super.clone();
        if (meterStyle != null) {
            // The clone gets its own copy of the style instead of the reference the base clone
            // carried over.
            cloned.setMeterStyle((MeterStyle) meterStyle.clone());
        }
        return cloned;
    }
}
