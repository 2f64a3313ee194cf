/*
 * Configures a pie chart, either a plain pie or a composite pie, and turns table data into a pie
 * plot glyph. createPlotGlyph picks the glyph class from subType, reshapes the data with
 * create65Data4New so that slices become series, then installs it. addSeriesByIndex, once the
 * superclass has added the series, appends for subtypes 2 and 3 one more series that sums the
 * slices below smallPercent. subType and smallPercent are the only state added here; they drive
 * the glyph choice, that extra series, the display name, equality and the PieAttr XML element.
 */
package com.fr.chart.chartattr;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.CompositePiePlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Pie;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PiePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * 饼图属性配置
 * 包含一般饼图和组合饼图
 */
public class PiePlot extends Plot {
    private static final long serialVersionUID = -4335570991687277300L;
    /**
     * Subtype code: 1 draws a plain pie and any other value a composite pie; 2 and 3 also get the
     * summary series and their own names. Both constructors overwrite this initializer.
     */
    private int subType = 3;
    /**
     * Share threshold as a fraction, so 0.05 means 5%. readXML falls back to 0.15, not to this
     * initializer, when the attribute is missing.
     */
    private double smallPercent = 0.05;

    public PiePlot() {
        this.subType = 1;
    }

    public PiePlot(int type) {
        this.subType = type;
    }

    /**
     * 创建PlotGlyph属性条象
     *
     * @return 属性条象
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        PiePlotGlyph plotGlyph;
        if (this.subType == 1) {
            plotGlyph = new PiePlotGlyph();
        } else {
            plotGlyph = new CompositePiePlotGlyph();
        }
        //饼图作特殊处理,以使ChartData适合创建图形对象
        chartData = this.create65Data4New(chartData);
        install4PlotGlyph(plotGlyph, chartData);
        return plotGlyph;

    }

    protected DataPoint createDataPoint() {
        return new DataPoint4Pie();
    }

    /**
     * 把数据转换为适合饼图绘制的数据
     *
     * @param cd ChartData
     * @return 转换后饼图应该的绘图数据
     */
    protected ChartData create65Data4New(ChartData cd) {
        // Expects a NormalChartData; any other ChartData fails this cast. One series over several
        // categories is transposed, several series (or none) over several categories keep only
        // category 0, and data with at most one category is returned unchanged.
        NormalChartData chartData = (NormalChartData) cd;
        int seriesCount = chartData.getSeriesCount();
        int categoryCount = chartData.getCategoryLabelCount();
        // Example: series S over categories A, B, C valued 5, 3, 2 becomes one category S with
        // three series A, B, C holding 5, 3 and 2, so every former category becomes a slice.
        if (seriesCount == 1 && categoryCount > 1) {
            Object[] categoryName = new Object[categoryCount];
            for (int cate = 0; cate < categoryCount; cate++) {
                categoryName[cate] = chartData.getCategoryPresentLabel(cate);
            }


            Object[] seriesName = new Object[seriesCount];
            for (int series = (seriesCount == 1 ? 0 : 1); series < seriesCount; series++) {
                seriesName[series] = chartData.getSeriesPresentLabel(series);
            }
            List value2DList = new ArrayList();
            List currentList = new ArrayList();
            for (int cate = 0; cate < categoryCount; cate++) {
                currentList = new ArrayList();
                currentList.add(chartData.getValueAt(0, cate));
                value2DList.add(currentList.toArray());

            }
            Object[][] value = (Object[][]) value2DList.toArray(new Object[1][]);
            // The constructor takes category names first, so passing the two name arrays swapped
            // performs the transpose; value holds one single-cell row per new series.
            chartData = new NormalChartData(seriesName, categoryName, value);
        } else if (categoryCount > 1) {
            //只取第一个分类,按系列循环
            Object[] categoryName = new Object[1];
            // Example: two series over categories Q1, Q2, Q3 become one category Q1, with both
            // series keeping their Q1 values; the later categories are dropped.
            for (int cate = 0; cate < 1; cate++) {
                categoryName[cate] = chartData.getCategoryPresentLabel(cate);
            }

            Object[] seriesName = new Object[seriesCount];
            for (int series = 0; series < seriesCount; series++) {
                seriesName[series] = chartData.getSeriesPresentLabel(series);
            }
            List value2DList = new ArrayList();
            List currentList = new ArrayList();
            for (int series = 0; series < seriesCount; series++) {
                for (int cate = 0; cate < 1; cate++) {
                    currentList = new ArrayList();
                    currentList.add(chartData.getValueAt(series, cate));
                    value2DList.add(currentList.toArray());
                }
            }
            Object[][] value = (Object[][]) value2DList.toArray(new Object[1][]);
            // Here the name order is kept, so series stay series and only the category dimension
            // shrinks to one.
            chartData = new NormalChartData(categoryName, seriesName, value);
        }
        return chartData;
    }

    public void install4PlotGlyph(PiePlotGlyph plotGlyph, ChartData chartData) {
        super.install4PlotGlyph(plotGlyph, chartData);
        // Only the composite glyph receives the subtype and threshold; the plain pie glyph gets
        // nothing beyond the superclass setup.
        if (plotGlyph instanceof CompositePiePlotGlyph) {
            ((CompositePiePlotGlyph) plotGlyph).setSubType(subType);
            ((CompositePiePlotGlyph) plotGlyph).setSmallPercent(smallPercent);
        }
    }

    /**
     * 添加系列后,组合饼图再追加一个汇总小百分比数据的系列
     *
     * @param from      起始列号
     * @param to        终止列号
     * @param plotGlyph 属性图形
     * @param chartData 表格对象
     */
    protected void addSeriesByIndex(int from, int to, PlotGlyph plotGlyph, ChartData chartData) {
        super.addSeriesByIndex(from, to, plotGlyph, chartData);
        // Runs after the superclass so the real series are already on the glyph when they are
        // scanned for small slices.
        addNewSeries(plotGlyph);
    }

    private void addNewSeries(PlotGlyph plotGlyph) {
        if (this.getSubType() == 2 || this.getSubType() == 3) {
            //找到当前小块饼的Series,需要加Series再加数据
            DataSeries newDataSeries = new DataSeries(plotGlyph.getSeriesSize());

            Format forma = new CoreDecimalFormat(new DecimalFormat(), "0%");
            // The "0%" pattern shows the fraction as a whole percent, so a threshold of 0.05 names
            // the series ≤5%.
            newDataSeries.setSeriesName("≤" + forma.format(new Double(getSmallPercent())));

            for (int categoryIndex = 0; categoryIndex < plotGlyph.getCategoryCount(); categoryIndex++) {
                DataPoint4Pie dataPoint4Pie = new DataPoint4Pie();
                dataPoint4Pie.setSeriesIndex(plotGlyph.getSeriesSize());
                dataPoint4Pie.setCategoryIndex(categoryIndex);

                double value = 0;
                double percentValue = 0;
                //对百分值小于一定值的数据求和
                for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
                    DataSeries dataSeries = plotGlyph.getSeries(i);
                    // Each existing point must be a DataPoint4Pie, as createDataPoint produces, or
                    // this cast fails.
                    DataPoint4Pie piePoint = (DataPoint4Pie) dataSeries.getDataPoint(categoryIndex);
                    // Strict comparison: a slice exactly at the threshold is not summed. Example
                    // with threshold 0.05 and slices at 0.02, 0.03 and 0.60: the new point gets
                    // percent 0.05 and the sum of the first two values.
                    if (piePoint.getPercentValue() < this.getSmallPercent()) {
                        value += piePoint.getValue();
                        percentValue += piePoint.getPercentValue();
                    }
                }
                dataPoint4Pie.setValue(value);
                dataPoint4Pie.setPercentValue(percentValue);

                // The summary point takes its data labels from the same condition collection as
                // the ordinary points.
                createDataLabel4DataPointWithCondition(dataPoint4Pie, this.getConditionCollection());
                newDataSeries.addDataPoint(dataPoint4Pie);
            }
            plotGlyph.addSeries(newDataSeries);
        }
    }

    /**
     * 是否符合针对于GUI的匹配
     */
    public boolean match4GUI(Plot plot) {
        if (!(plot instanceof PiePlot)) {
            return false;
        }

        PiePlot piePlot = (PiePlot) plot;
        // Two pie plots match for the GUI only when their subtypes are also equal, which keeps
        // plain and composite pies apart.
        return super.match4GUI(plot) &&
                (piePlot.getSubType() == this.getSubType());
    }

    /**
     * 是否与当前Plot类型是一个图表类型
     */
    public boolean matchPlotType(Plot newPlot) {
        // Unlike match4GUI, the subtype is ignored here, so any pie counts as the same chart type.
        return newPlot instanceof PiePlot;
    }

    /**
     * 判断该plot是否支持系列拖动
     */
    public boolean isSupportSeriesDrag() {
        return true;
    }

    /**
     * 是否支持分类过滤
     */
    public boolean isSupportCategoryFilter() {
        return false;
    }

    /**
     * 是否支持引导线
     */
    public boolean isSupportLeadLine() {
        return true;
    }

    /**
     * 是否具有坐标轴
     */
    public boolean isHaveAxis() {
        return false;
    }

    /**
     * 每个图表都有默认的ChartData,这个默认数据封装在Plot中
     *
     * @return 当前图表的默认数据
     */
    public ChartData defaultChartData() {
        // The default data already has one category and seven series, so create65Data4New passes
        // it through unchanged.
        return PieDefaultData4Data.DEFAULTDATA;
    }

    /**
     * 初始值不支持的交互面板
     */
    public int[] getInteractivePaneArrayThatNotSurpport() {
        return new int[]{2};
    }

    /**
     * Holder class: the default data is built the first time this nested class is used, not when
     * PiePlot is loaded.
     */
    private static class PieDefaultData4Data {
        private static final String[] PIECATE = new String[]{"Pie1"};
        private static final String[] PIESERIES = new String[]{"PS1", "PS2", "PS3", "PS4", "PS5", "PS6", "PS7"};
        private static final String[][] PIEVALUE = new String[][]{new String[]{"10"},
                new String[]{"20"}, new String[]{"30"}, new String[]{"190"},
                new String[]{"110"}, new String[]{"120"}, new String[]{"125"}};
        private static final NormalChartData DEFAULTDATA = new NormalChartData(PIECATE, PIESERIES, PIEVALUE);
    }


    /**
     * 写XML
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        // PieAttr is written inside the Plot element after the superclass content, and readXML
        // looks for it as a child node.
        writer.startTAG("PieAttr")
                .attr("subType", this.subType)
                .attr("smallPercent", this.smallPercent)
                .end();
        writer.end();
    }

    /**
     * 读XML
     *
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
        // Superclass handling comes first; only a PieAttr child is read here, with a missing
        // subType defaulting to 1 and a missing smallPercent to 0.15.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PieAttr".equals(tagName)) {
                this.setSubType(reader.getAttrAsInt("subType", 1));
                this.setSmallPercent(reader.getAttrAsDouble("smallPercent", 0.15));
            }
        }
    }

    public boolean equals(Object ob) {
        // Besides the superclass state, equality also requires the same threshold, subtype and
        // plot style.
        return (ob instanceof PiePlot)
                && super.equals(ob)
                && (((PiePlot) ob).getSmallPercent() == this.smallPercent)
                && (((PiePlot) ob).getSubType() == this.subType)
                && (((PiePlot) ob).getPlotStyle() == this.getPlotStyle());
    }

    public Object clone() throws CloneNotSupportedException {
        // Both fields added here are primitives, so no extra copying step follows the superclass
        // clone.
        return (PiePlot) super.clone();
    }

    /*================= Getter & Setter =============*/

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return this.subType;
    }

    public void setSmallPercent(double smallPercent) {
        this.smallPercent = smallPercent;
    }

    public double getSmallPercent() {
        return this.smallPercent;
    }

    public String getPlotName() {
        // Subtypes 3 and 2 get the two composite names; every other value, including 1, gets the
        // normal pie name.
        int type = this.getSubType();
        if (type == 3) {
            return Inter.getLocText("Chart_ReCombinePie_Bar");
        }
        if (type == 2) {
            return Inter.getLocText("Chart_ReCombinePie");
        }
        return Inter.getLocText("I-PieStyle_Normal");
    }

}
