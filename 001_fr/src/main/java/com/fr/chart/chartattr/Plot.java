/*
 * Holds the settings every chart type shares: appearance, condition attributes, legend, hover link
 * and tooltip, refresh interval and behavior flags. It turns table-shaped NormalChartData into
 * series of data points on a PlotGlyph. The condition collection drives most decisions: it says
 * which value axis a series uses for the min and max scans, supplies label templates, and gives
 * the colors, line styles, markers and alpha for legend icons. Subclasses supply the glyph type,
 * the name, type matching and sample data, and may override series building. Cloning gives each
 * nested settings object its own copy.
 */
package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.ConditionAttrFactory;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.List;

/**
 * 绘图区的设置: 各种图表(柱形, 饼图...)的父类. 由图表数据生成绘图区形体(createPlotGlyph).
 * <p>
 * 生成的步骤: install4PlotGlyph把外观, 条件属性等交给形体, 再由addSeries2PlotGlyph按数据生成系列和数据点.
 * 写出XML时只写公共内容, 外层标签由子类写.
 */
public abstract class Plot implements XMLable {

    private static final long serialVersionUID = -1052546934402618052L;

    /**
     * Axis identifiers passed to the min and max scans and compared with the value stored in
     * AttrAxisPosition.
     */
    public static final String LEFT = "LEFT";
    public static final String RIGHT = "RIGHT";

    /**
     * Each glyph gets a clone of this object rather than the object itself (see
     * install4PlotGlyph).
     */
    private GeneralInfo info = new GeneralInfo();
    /**
     * The same reference is handed to each glyph. It is also read directly by the label and legend
     * methods, which do not go through the glyph's copy.
     */
    private ConditionCollection conditionCollection = new ConditionCollection();
    /**
     * Becomes null after resetNullLegendAttr; writeXML, equals and clone all allow for that.
     */
    private Legend legend = new Legend();
    private int plotStyle = 0;
    private NameJavaScriptGroup hotHyperLink;
    private AttrContents hotTooltipStyle;
    private int autoRefreshPerSecond = 0;
    /**
     * Has no effect unless the subclass's isSupportSeriesDrag returns true, and the base version
     * returns false.
     */
    private boolean seriesDragEnable = false;
    /**
     * Defaults to true; readXML uses the same default when the attribute is missing.
     */
    private boolean nullValueBreak = true;

    public Plot() {
    }

    // ------------------------- 属性 -------------------------

    /**
     * 绘图区的背景, 边框等外观
     */
    public GeneralInfo getGeneralInfo() {
        return info;
    }

    public void setGeneralInfo(GeneralInfo info) {
        this.info = info;
    }

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public void setConditionCollection(ConditionCollection conditionCollection) {
        this.conditionCollection = conditionCollection;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    /**
     * 去掉图例(仪表盘等不需要图例的图表)
     */
    public void resetNullLegendAttr() {
        this.legend = null;
    }

    public int getPlotStyle() {
        return plotStyle;
    }

    public void setPlotStyle(int plotStyle) {
        this.plotStyle = plotStyle;
    }

    public NameJavaScriptGroup getHotHyperLink() {
        return hotHyperLink;
    }

    public void setHotHyperLink(NameJavaScriptGroup hotHyperLink) {
        this.hotHyperLink = hotHyperLink;
    }

    public AttrContents getHotTooltipStyle() {
        return hotTooltipStyle;
    }

    public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
        this.hotTooltipStyle = hotTooltipStyle;
    }

    public int getAutoRefreshPerSecond() {
        return autoRefreshPerSecond;
    }

    public void setAutoRefreshPerSecond(int autoRefreshPerSecond) {
        this.autoRefreshPerSecond = autoRefreshPerSecond;
    }

    public boolean isSeriesDragEnable() {
        return seriesDragEnable;
    }

    public void setSeriesDragEnable(boolean seriesDragEnable) {
        this.seriesDragEnable = seriesDragEnable;
    }

    public boolean isNullValueBreak() {
        return nullValueBreak;
    }

    public void setNullValueBreak(boolean nullValueBreak) {
        this.nullValueBreak = nullValueBreak;
    }

    // ------------------------- 支持的功能 -------------------------

    public boolean isSupportTrendLine() {
        return false;
    }

    public boolean isSupportSeriesDrag() {
        return false;
    }

    public boolean isSupportAxisReverse() {
        return false;
    }

    public boolean isSupportCategoryFilter() {
        return true;
    }

    public boolean isSupportSeriesFilter() {
        return true;
    }

    public boolean isSupportDataSeriesCondition() {
        return true;
    }

    public boolean isSupportDataLabelAttr() {
        return true;
    }

    public boolean isSupportTooltipInInteractivePane() {
        return true;
    }

    public boolean isSupportLeadLine() {
        return false;
    }

    /**
     * 是否有坐标轴
     */
    public boolean isHaveAxis() {
        return true;
    }

    /**
     * 交互属性中不支持的面板序号
     */
    public int[] getInteractivePaneArrayThatNotSurpport() {
        return new int[0];
    }

    /**
     * 图表的名字(带子类型)
     */
    public abstract String getPlotName();

    /**
     * 数据定义界面的名字
     */
    public String getPlotDataPaneName() {
        return "Plot";
    }

    /**
     * 新绘图区是否与本绘图区是同一类图表
     */
    public abstract boolean matchPlotType(Plot newPlot);

    /**
     * 界面上是否与plot是同一种图表(同一类型, 同样的风格)
     */
    public boolean match4GUI(Plot plot) {
        // Both the type and the style must agree. For example, two plots of the same type with
        // styles 0 and 1 do not match, and a null plot never matches.
        return plot != null && matchPlotType(plot) && plot.getPlotStyle() == plotStyle;
    }

    /**
     * 默认条件属性中的标记类型, 没有时为null
     */
    public DataSeriesCondition exsitMarkerType() {
        // Returns null when there is no collection or no default attribute, rather than failing.
        if (conditionCollection == null || conditionCollection.getDefaultAttr() == null) {
            return null;
        }
        return conditionCollection.getDefaultAttr().getExisted(AttrMarkerType.class);
    }

    /**
     * 换成本绘图区时, 保留旧绘图区的图例, 清掉只适用于旧图表的条件属性
     */
    public void clearConditionAttrAndRenewLegend(Plot oldPlot) {
        if (oldPlot != null) {
            // Takes the old plot's legend object itself, not a copy; a null old legend makes this
            // one null too. Condition attributes are cleared even when oldPlot is null.
            this.legend = oldPlot.getLegend();
        }
        if (conditionCollection != null) {
            conditionCollection.clearConditionAttr();
        }
    }

    // ------------------------- 数据 -------------------------

    /**
     * 设计时预览用的示例数据
     */
    public abstract ChartData defaultChartData();

    /**
     * 没有数据时用的空数据
     */
    public ChartData createNullChartData() {
        // One series, one category and a single null cell, so series building yields exactly one
        // series holding one null data point.
        return new NormalChartData(new Object[]{""}, new Object[]{""}, new Object[][]{{null}});
    }

    /**
     * 数据中某一数值轴上的最小值, 没有数据时为0. 对数轴只看正数, 没有正数时为1
     *
     * @param cd          图表数据
     * @param isLog       是否对数轴
     * @param leftOrRight 数值轴("LEFT"主轴, "RIGHT"次轴)
     * @return 最小值
     */
    public double getMinValueFromData(ChartData cd, boolean isLog, String leftOrRight) {
        // Trace: with values {-3, 0, 5, 2} on this axis, a log axis skips -3 and 0 and returns 2,
        // while a linear axis returns -3. A log axis with no positive values returns 1.
        double min = isLog ? Double.MAX_VALUE : 0;
        boolean found = false;
        // Data that is not NormalChartData is not scanned at all, so the result is 0, or 1 for a
        // log axis.
        if (cd instanceof NormalChartData) {
            NormalChartData data = (NormalChartData) cd;
            for (int i = 0; i < data.getSeriesCount(); i++) {
                if (!isSeriesOnAxis(i, leftOrRight)) {
                    continue;
                }
                for (int j = 0; j < data.getCategoryLabelCount(); j++) {
                    // Cells must be Number or null; any other type makes this cast throw
                    // ClassCastException.
                    Number number = (Number) data.getValueAt(i, j);
                    if (number == null || (isLog && number.doubleValue() <= 0)) {
                        continue;
                    }
                    // The first value found replaces the starting value, so the starting value is
                    // never returned when data exists.
                    min = found ? Math.min(min, number.doubleValue()) : number.doubleValue();
                    found = true;
                }
            }
        }
        if (!found) {
            return isLog ? 1 : 0;
        }
        return min;
    }

    /**
     * 数据中某一数值轴上的最大值, 没有数据时为0
     */
    public double getMaxValueFromData(ChartData cd, String leftOrRight) {
        // The first value found replaces the starting 0, so all-negative data {-5, -2} gives -2.
        // Empty data gives 0, and log axes get no special handling here.
        double max = 0;
        boolean found = false;
        if (cd instanceof NormalChartData) {
            NormalChartData data = (NormalChartData) cd;
            for (int i = 0; i < data.getSeriesCount(); i++) {
                if (!isSeriesOnAxis(i, leftOrRight)) {
                    continue;
                }
                for (int j = 0; j < data.getCategoryLabelCount(); j++) {
                    Number number = (Number) data.getValueAt(i, j);
                    if (number != null) {
                        max = found ? Math.max(max, number.doubleValue()) : number.doubleValue();
                        found = true;
                    }
                }
            }
        }
        return max;
    }

    /**
     * 第seriesIndex个系列是否画在leftOrRight数值轴上
     */
    protected boolean isSeriesOnAxis(int seriesIndex, String leftOrRight) {
        // Without a collection, every series counts as being on LEFT.
        if (conditionCollection == null) {
            return ComparatorUtils.equals(leftOrRight, LEFT);
        }
        AttrAxisPosition position = (AttrAxisPosition) conditionCollection.getDataSeriesCondition(AttrAxisPosition.class, seriesIndex);
        // A series with no AttrAxisPosition counts as LEFT.
        String axis = position == null ? LEFT : position.getAxisPosition();
        // A RIGHT query matches only series explicitly placed on RIGHT. Any other query, LEFT
        // included, matches every series that is not on RIGHT.
        return ComparatorUtils.equals(RIGHT, leftOrRight) ? ComparatorUtils.equals(axis, RIGHT) : !ComparatorUtils.equals(axis, RIGHT);
    }

    // ------------------------- 生成形体 -------------------------

    /**
     * 由图表数据生成绘图区形体
     */
    public abstract PlotGlyph createPlotGlyph(ChartData chartData);

    /**
     * 把外观, 条件属性, 交互属性交给绘图区形体, 然后按数据生成系列
     */
    public void install4PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {
        if (info != null) {
            // The glyph gets its own copy of the appearance. If cloning fails, it falls back to
            // sharing this object. A null info leaves the glyph's appearance unset.
            try {
                plotGlyph.setGeneralInfo((GeneralInfo) info.clone());
            } catch (CloneNotSupportedException e) {
                plotGlyph.setGeneralInfo(info);
            }
        }
        plotGlyph.setConditionCollection(conditionCollection);
        plotGlyph.setPlotStyle(plotStyle);
        plotGlyph.setHotHyperLink(hotHyperLink);
        plotGlyph.setHotTooltipStyle(hotTooltipStyle);
        plotGlyph.setAutoRefreshPerSecond(autoRefreshPerSecond);
        // Dragging is on only when both the flag and the subclass's support allow it.
        plotGlyph.setSeriesDragEnable(seriesDragEnable && isSupportSeriesDrag());
        plotGlyph.setNullValueBreak(nullValueBreak);
        // Series are added last, once the glyph holds all the other settings.
        addSeries2PlotGlyph(plotGlyph, chartData);
    }

    /**
     * 按数据生成系列. 一般图表的数据是NormalChartData, 不是时用空数据
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {
        // Anything that is not NormalChartData becomes the one-cell null data. The check on the
        // next line gives 0 series if an overridden createNullChartData returns another type.
        ChartData cd = chartData instanceof NormalChartData ? chartData : createNullChartData();
        int seriesCount = cd instanceof NormalChartData ? ((NormalChartData) cd).getSeriesCount() : 0;
        addSeriesByIndex(0, seriesCount, plotGlyph, cd);
    }

    /**
     * 生成第from到to(不含)个系列, 每个分类一个数据点, 并计算数据点在同一分类中的占比
     */
    protected void addSeriesByIndex(int from, int to, PlotGlyph plotGlyph, ChartData chartData) {
        // The caller must pass NormalChartData; otherwise this cast throws.
        NormalChartData cd = (NormalChartData) chartData;
        int categoryCount = cd.getCategoryLabelCount();
        for (int i = from; i < to; i++) {
            DataSeries dataSeries = createDataSeries(i);
            String seriesName = Utils.objectToString(cd.getSeriesPresentLabel(i));
            String seriesOriginalName = Utils.objectToString(cd.getSeriesOriginalLabel(i));
            dataSeries.setSeriesName(seriesName);
            for (int j = 0; j < categoryCount; j++) {
                DataPoint dataPoint = createDataPoint();
                dataPoint.setSeriesIndex(i);
                dataPoint.setCategoryIndex(j);
                Number number = (Number) cd.getValueAt(i, j);
                // A null cell is flagged and stored as 0, so later arithmetic needs no null
                // checks, and labels skip such points.
                dataPoint.setValueIsNull(number == null);
                dataPoint.setValue(number == null ? 0 : number.doubleValue());
                dataPoint.setSeriesName(seriesName);
                dataPoint.setSeriesOriginalName(seriesOriginalName);
                dataPoint.setCategoryName(Utils.objectToString(cd.getCategoryPresentLabel(j)));
                dataPoint.setCategoryOriginalName(Utils.objectToString(cd.getCategoryOriginalLabel(j)));
                dataSeries.addDataPoint(dataPoint);
            }
            plotGlyph.addSeries(dataSeries);
        }
        // Percentages are taken over every series in the glyph, not only those from from to to, so
        // each series must have a point at every category index. Trace: values 30, -10 and null in
        // one category give a sum of 40 and percentages 0.75, 0.25 and 0.
        for (int j = 0; j < categoryCount; j++) {
            double sum = 0;
            for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
                DataPoint dataPoint = plotGlyph.getSeries(i).getDataPoint(j);
                sum += dataPoint.isValueIsNull() ? 0 : Math.abs(dataPoint.getValue());
            }
            for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
                DataPoint dataPoint = plotGlyph.getSeries(i).getDataPoint(j);
                // A zero sum gives 0 instead of dividing by zero.
                dataPoint.setPercentValue(sum == 0 || dataPoint.isValueIsNull() ? 0 : Math.abs(dataPoint.getValue()) / sum);
            }
        }
        // Labels are rebuilt for every series in the glyph, including any that were there before
        // this call.
        createDataPointLabel(plotGlyph);
    }

    /**
     * 新建第seriesIndex个系列
     */
    protected DataSeries createDataSeries(int seriesIndex) {
        DataSeries dataSeries = new DataSeries(seriesIndex);
        // Uses the same flag-and-support rule as install4PlotGlyph, so series and glyph agree.
        dataSeries.setSeriesDragEnable(seriesDragEnable && isSupportSeriesDrag());
        return dataSeries;
    }

    /**
     * 新建数据点
     */
    protected DataPoint createDataPoint() {
        return new DataPoint();
    }

    /**
     * 为所有数据点按条件属性生成标签(位置在布局时确定)
     */
    protected void createDataPointLabel(PlotGlyph plotGlyph) {
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            DataSeries dataSeries = plotGlyph.getSeries(i);
            for (int j = 0; j < dataSeries.getDataPointCount(); j++) {
                createDataLabel4DataPointWithCondition(dataSeries.getDataPoint(j), conditionCollection);
            }
        }
    }

    /**
     * 按数据点满足的标签条件生成标签的文字, 没有标签内容时去掉标签
     */
    protected void createDataLabel4DataPointWithCondition(DataPoint dataPoint, ConditionCollection collection) {
        // The label is cleared first so that no earlier label remains when no condition now
        // supplies one, or when the value is null.
        dataPoint.setDataLabel(null);
        if (collection == null || dataPoint.isValueIsNull()) {
            return;
        }
        // The condition is matched for this point; the null argument means no color array is
        // given.
        AttrContents contents = (AttrContents) collection.getDataSeriesCondition(AttrContents.class, dataPoint, null);
        if (contents == null || contents.getSeriesLabel() == null || contents.getSeriesLabel().length() == 0) {
            return;
        }
        String text = contents.getSeriesLabel();
        ParameterProvider[] paras = dataPoint.getParameters4Labels(contents);
        for (int i = 0; i < paras.length; i++) {
            Object value = paras[i].getValue();
            // Each parameter replaces the ${NAME} placeholder whose name is in upper case. For
            // example, a parameter value of 12 turns "Sales: ${VALUE}" into "Sales: 12", and a
            // null value becomes an empty string. Placeholders with no matching parameter are left
            // as written.
            text = text.replace("${" + paras[i].getName().toUpperCase() + "}", value == null ? "" : value.toString());
        }
        dataPoint.setDataLabel(new TextGlyph(text, contents.getTextAttr()));
    }

    // ------------------------- 图例 -------------------------

    /**
     * 图例条目: 每个系列一个
     */
    public LegendItem[] createLegendItems(PlotGlyph plotGlyph) {
        // A null glyph gives an empty array instead of failing.
        return plotGlyph == null ? new LegendItem[0] : createLegendItems(plotGlyph, plotGlyph.getSeriesSize());
    }

    /**
     * 前count个系列的图例条目
     */
    protected LegendItem[] createLegendItems(PlotGlyph plotGlyph, int count) {
        // Colors are computed once and reused for every item.
        Color[] colors = plotGlyph.createColors4Series();
        // count is capped at the series size, so asking for 5 items with 3 series gives 3.
        LegendItem[] items = new LegendItem[Math.min(count, plotGlyph.getSeriesSize())];
        for (int i = 0; i < items.length; i++) {
            DataSeries dataSeries = plotGlyph.getSeries(i);
            items[i] = new LegendItem(dataSeries.getSeriesName());
            items[i].setLineMarkerIcon(getLegendMarkerIcon(dataSeries, colors));
        }
        return items;
    }

    /**
     * 图例条目的图标: 默认是系列颜色的色块
     */
    protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] colors) {
        // conditionCollection must be non-null here. An AttrColor with a color wins; otherwise the
        // palette color for the series index is used. getLegendMarkerIcon4Line applies the same
        // rule.
        AttrColor attrColor = (AttrColor) conditionCollection.getDataSeriesCondition(AttrColor.class, dataSeries, colors);
        Color color = attrColor == null || attrColor.getSeriesColor() == null
                ? ConditionAttrFactory.getColor(dataSeries.getSeriesIndex(), colors) : attrColor.getSeriesColor();
        LineMarkerIcon icon = new LineMarkerIcon();
        icon.setBackground(ColorBackground.getInstance(color));
        dealCondition(icon, dataSeries, colors);
        return icon;
    }

    /**
     * 折线类图表的图例图标: 系列的线型和标记
     */
    protected LineMarkerIcon getLegendMarkerIcon4Line(DataSeries dataSeries, Color[] colors) {
        AttrColor attrColor = (AttrColor) conditionCollection.getDataSeriesCondition(AttrColor.class, dataSeries, colors);
        Color color = attrColor == null || attrColor.getSeriesColor() == null
                ? ConditionAttrFactory.getColor(dataSeries.getSeriesIndex(), colors) : attrColor.getSeriesColor();
        AttrLineStyle lineStyle = (AttrLineStyle) conditionCollection.getDataSeriesCondition(AttrLineStyle.class, dataSeries, colors);
        AttrMarkerType markerType = (AttrMarkerType) conditionCollection.getDataSeriesCondition(AttrMarkerType.class, dataSeries, colors);
        // When no condition sets them, the line style defaults to 1 and no marker is drawn.
        LineMarkerIcon icon = new LineMarkerIcon(ColorBackground.getInstance(color),
                lineStyle == null ? 1 : lineStyle.getLineStyle(),
                markerType == null ? null : MarkerFactory.createMarker(markerType.getMarkerType()));
        if (icon.getMarker() != null) {
            // The marker is filled with the same color as the line.
            icon.getMarker().setBackground(ColorBackground.getInstance(color));
        }
        dealCondition(icon, dataSeries, colors);
        return icon;
    }

    /**
     * 按系列的透明度条件设置图例图标
     */
    protected void dealCondition(LineMarkerIcon icon, DataSeries dataSeries, Color[] colors) {
        // The icon's alpha is changed only when a series has an AttrAlpha condition.
        AttrAlpha alpha = (AttrAlpha) conditionCollection.getDataSeriesCondition(AttrAlpha.class, dataSeries, colors);
        if (alpha != null) {
            icon.setAlpha(alpha.getAlpha());
        }
    }

    // ------------------------- 公式 -------------------------

    public void dealFormula(Calculator calculator) {
        // The formula hooks only reach the condition collection; the other settings hold no
        // formulas to process here.
        if (conditionCollection != null) {
            conditionCollection.dealFormula(calculator);
        }
    }

    public void buidExecuteSequenceList(List list, Calculator calculator) {
        if (conditionCollection != null) {
            conditionCollection.buidExecuteSequenceList(list, calculator);
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        if (conditionCollection != null) {
            conditionCollection.modFormulaString(mod);
        }
    }

    // ------------------------- XML -------------------------

    public void readXML(XMLableReader reader) {
        // Called once per child node, and unknown tags are ignored. Settings whose tag is absent
        // keep their current values, so a legend written as null reads back as the default new
        // Legend.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PlotAttr".equals(tagName)) {
                plotStyle = reader.getAttrAsInt("plotStyle", 0);
                autoRefreshPerSecond = reader.getAttrAsInt("autoRefreshPerSecond", 0);
                seriesDragEnable = reader.getAttrAsBoolean("seriesDragEnable", false);
                nullValueBreak = reader.getAttrAsBoolean("nullValueBreak", true);
            } else if (GeneralInfo.XML_TAG.equals(tagName)) {
                // Reads into a fresh object so no values are carried over from the old appearance.
                info = new GeneralInfo();
                reader.readXMLObject(info);
            } else if (ConditionCollection.XML_TAG.equals(tagName)) {
                conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
            } else if (Legend.XML_TAG.equals(tagName)) {
                legend = (Legend) reader.readXMLObject(new Legend());
            } else if ("HotTooltip".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Inside the HotTooltip wrapper only an AttrContents child is read; any
                        // other child is skipped.
                        if (reader.isChildNode() && AttrContents.XML_TAG.equals(reader.getTagName())) {
                            hotTooltipStyle = (AttrContents) reader.readXMLObject(new AttrContents());
                        }
                    }
                });
            } else if ("HotHyperLink".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Any child of the HotHyperLink wrapper is read and cast to
                        // NameJavaScriptGroup; with several children, the last one wins.
                        if (reader.isChildNode()) {
                            hotHyperLink = (NameJavaScriptGroup) GeneralXMLTools.readXMLable(reader);
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // No outer tag is written, because subclasses wrap this content in their own tag. These
        // flags are always written, and the nested objects only when they are non-null.
        writer.startTAG("PlotAttr").attr("plotStyle", plotStyle).attr("autoRefreshPerSecond", autoRefreshPerSecond)
                .attr("seriesDragEnable", seriesDragEnable).attr("nullValueBreak", nullValueBreak).end();
        if (info != null) {
            info.writeXML(writer);
        }
        if (conditionCollection != null) {
            conditionCollection.writeXML(writer);
        }
        if (legend != null) {
            legend.writeXML(writer);
        }
        if (hotTooltipStyle != null) {
            writer.startTAG("HotTooltip");
            hotTooltipStyle.writeXML(writer);
            writer.end();
        }
        if (hotHyperLink != null) {
            writer.startTAG("HotHyperLink");
            GeneralXMLTools.writeXMLable(writer, hotHyperLink, "NameJavaScriptGroup");
            writer.end();
        }
    }

    public boolean equals(Object ob) {
        if (!(ob instanceof Plot)) {
            return false;
        }
        Plot plot = (Plot) ob;
        // Compares the primitive settings first, then each nested object null-tolerantly, so two
        // plots that both have a null legend are equal.
        return plot.plotStyle == plotStyle
                && plot.autoRefreshPerSecond == autoRefreshPerSecond
                && plot.seriesDragEnable == seriesDragEnable
                && plot.nullValueBreak == nullValueBreak
                && ComparatorUtils.equals(plot.info, info)
                && ComparatorUtils.equals(plot.conditionCollection, conditionCollection)
                && ComparatorUtils.equals(plot.legend, legend)
                && ComparatorUtils.equals(plot.hotTooltipStyle, hotTooltipStyle)
                && ComparatorUtils.equals(plot.hotHyperLink, hotHyperLink);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly, so each nested settings object is then replaced
        // with its own clone to keep later edits to the copy from reaching the original.
        Plot cloned = (Plot) super.clone();
        if (info != null) {
            cloned.info = (GeneralInfo) info.clone();
        }
        if (conditionCollection != null) {
            cloned.conditionCollection = (ConditionCollection) conditionCollection.clone();
        }
        if (legend != null) {
            cloned.legend = (Legend) legend.clone();
        }
        if (hotTooltipStyle != null) {
            cloned.hotTooltipStyle = (AttrContents) hotTooltipStyle.clone();
        }
        if (hotHyperLink != null) {
            cloned.hotHyperLink = (NameJavaScriptGroup) hotHyperLink.clone();
        }
        return cloned;
    }
}
