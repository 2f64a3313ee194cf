/*
 * Configures a radar chart: whether the area is filled, an interval background colour, and a
 * RadarAxis that holds the scale settings. createPlotGlyph installs the series through the
 * superclass, then createAxisGlyph gives each category a maximum and minimum, either shared from
 * the whole data range or computed category by category, and attaches the axis glyph. The
 * radarAxis field also takes part in formula handling, cloning, equality and XML, where it is
 * written as a sibling of the RadarAttr element inside Plot.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.NullMarker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RadarAxisGlyph;
import com.fr.chart.chartglyph.RadarPlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 雷达图
 */
public class RadarPlot extends Plot {
    private static final long serialVersionUID = 224372350182474023L;
    private static final String[] CATENAME = new String[]{"1", "2", "3", "4", "5", "6", "7"};
    private static final Object[] SERIESNAME = new Object[]{"NA"};
    private static final Object[][] VALUE = new Object[][]{new Object[]{"35", "35", "35", "35", "40", "50", "40"}};
    /**
     * Default data: seven categories and one series, returned by defaultChartData.
     */
    private static final NormalChartData RADARDATA = new NormalChartData(CATENAME, SERIESNAME, VALUE);
    private RadarAxis radarAxis = new RadarAxis();
    private boolean isFilled = false;
    /**
     * Null means no interval colour; writeXML then omits the attribute.
     */
    private Color intervalColor = null;


    protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] colors) {
        // Legend entries use the line-style marker icon.
        return getLegendMarkerIcon4Line(dataSeries, colors);
    }

    /**
     * 创建PlotGlyph属性条象
     *
     * @return Return PlotGlyph
     */
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        RadarPlotGlyph plotGlyph = new RadarPlotGlyph();
        install4PlotGlyph(plotGlyph, chartData);
        // The axis is built after installation, from the same chart data the series were installed
        // from.
        createAxisGlyph(plotGlyph, chartData);
        return plotGlyph;
    }

    /**
     * 是否只有间隔背景
     */
    public boolean isOnlyIntervalBackground() {
        return true;
    }

    public void install4PlotGlyph(RadarPlotGlyph plotGlyph, ChartData chartData) {
        super.install4PlotGlyph(plotGlyph, chartData);
        plotGlyph.setFilled(this.isFilled);
        plotGlyph.setIntervalColor(this.intervalColor);
    }

    private void createAxisGlyph(RadarPlotGlyph plotGlyph, ChartData chartData) {
        RadarPlotGlyph radarPlotGlyph = plotGlyph;
        RadarAxisGlyph radarAxisGlyph = (RadarAxisGlyph) radarAxis.createAxisGlyph(chartData);
        radarAxisGlyph.setAxisType("xAxis");

        // 分类数目
        radarAxisGlyph.setCategoryCount(chartData.getCategoryLabelCount());
        // 初始化最大最小值, Radar的刻度总是左面值为准,
        radarAxisGlyph.initMinMaxValue(
                getMinValueFromData(chartData, radarAxisGlyph.isLog(), "LEFT"),
                getMaxValueFromData(chartData, "LEFT"));

        // One pair of scale bounds per category, so each spoke can have its own range.
        double[] max = new double[chartData.getCategoryLabelCount()];
        double[] min = new double[chartData.getCategoryLabelCount()];

        // When all categories share one scale, every spoke takes the min and max the axis glyph
        // settled on in initMinMaxValue.
        if (radarAxis.isAllMaxMin()) {
            for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
                max[i] = radarAxisGlyph.getMaxValue();
                min[i] = radarAxisGlyph.getMinValue();
            }
        } else {
            for (int i = 0; i < chartData.getCategoryLabelCount(); i++) {
                // Otherwise each spoke gets its own range. Example: values {0, 0} give min 0 and
                // max 0; getMaxValueFromCateData adds 10 if 0 equals the whole-data minimum, and
                // otherwise the check below adds it, so max always ends above min.
                min[i] = getMinValueFromaCateData(chartData, i);
                double maxCate = getMaxValueFromCateData(chartData, i, "LEFT");
                if (maxCate <= min[i]) {
                    maxCate = maxCate + 10;
                }
                max[i] = maxCate;
            }
        }

        radarAxisGlyph.setRadarMax(max);
        radarAxisGlyph.setRadarMin(min);
        //添加分类名字
        int len = chartData.getCategoryLabelCount();
        for (int i = 0; i < len; i++) {
            // Null labels become empty strings so every category still gets a label and label
            // positions stay aligned with the max and min arrays.
            radarAxisGlyph.addCategoryLabel(chartData.getCategoryPresentLabel(i) == null ? "" : chartData.getCategoryPresentLabel(i));
        }
        radarPlotGlyph.setRadarAxisGlyph(radarAxisGlyph);

    }

    /**
     * Values must be Number or null, or the cast fails; nulls are skipped. The first series seeds
     * the running max, so when its value is null the max starts from 0 and a category of only
     * negative values yields 0. A result equal to the whole-data minimum is raised by 10.
     */
    public double getMaxValueFromCateData(ChartData chartData, int categoryIndex, String leftOrRight) {
        NormalChartData cd = (NormalChartData) chartData;
        double maxValue = 0;
        for (int j = 0; j < cd.getSeriesCount(); j++) {
            Number number = (Number) cd.getValueAt(j, categoryIndex);
            if (number != null) {
                if (j == 0) {
                    maxValue = number.doubleValue();
                } else {
                    maxValue = number.doubleValue() > maxValue ? number.doubleValue() : maxValue;
                }
            }
        }
        if (maxValue == getMinValueFromData(cd, false, leftOrRight)) {
            maxValue = maxValue + 10;
        }
        return maxValue;
    }

    //分类下各系列的最小值,结果不大于0
    private double getMinValueFromaCateData(ChartData chartData, int cateogryInex) {
        NormalChartData cd = (NormalChartData) chartData;
        // Starting at 0 is what keeps the result at or below 0. Example: {3, 7} gives 0 and {-2,
        // 5} gives -2.
        double minValue = 0;
        for (int j = 0; j < cd.getSeriesCount(); j++) {
            Number number = (Number) cd.getValueAt(j, cateogryInex);
            if (number != null) {
                minValue = (number.doubleValue() < minValue ? number.doubleValue() : minValue);
            }
        }
        return minValue;
    }

    public boolean isFilled() {
        return this.isFilled;
    }

    public void setIsFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    public void setIntervalColor(Color intervalColor) {
        this.intervalColor = intervalColor;
    }

    public Color getIntervalColor() {
        return intervalColor;
    }

    /**
     * 是否符合针对于GUI的匹配
     */
    public boolean match4GUI(Plot plot) {
        if (plot == null) {
            return false;
        }

        DataSeriesCondition markerType = plot.exsitMarkerType();
        DataSeriesCondition type = this.exsitMarkerType();

        // Marker rule: if this plot has no marker-type condition, the other plot matches unless
        // its marker type is a NullMarker; otherwise the two marker types must be equal.
        return super.match4GUI(plot)
                && ((RadarPlot) plot).isFilled == this.isFilled
                && (type == null ? !ComparatorUtils.equals(markerType, new NullMarker()) : ComparatorUtils.equals(type, markerType));
    }

    /**
     * 是否与当前Plot类型是一个图表类型
     */
    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof RadarPlot;
    }

    /**
     * 是否支持分类间隔背景
     */
    public boolean isSupportIntervalBackground() {
        return true;
    }

    /**
     * 清除条件属性后设置雷达图的默认条件属性
     */
    public void clearConditionAttrAndRenewLegend(Plot oldPlot) {
        super.clearConditionAttrAndRenewLegend(oldPlot);
        // Defaults are applied after the superclass clears the conditions; in the other order they
        // would be cleared away.
        ChartFactory.setDefaultCondition4RadarChart(this);
    }

    /**
     * 不支持的交互面板
     */
    public int[] getInteractivePaneArrayThatNotSurpport() {
        return new int[]{2};
    }

    public ChartData defaultChartData() {
        return RADARDATA;
    }

    public List getList4InteractivePane() {
        List list = new ArrayList();
        list.add(new Integer(2));
        return list;
    }


    /**
     * 读XML
     *
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("RadarAttr".equals(tagName)) {
                this.setIsFilled(reader.getAttrAsBoolean("isFilled", false));
                this.setIntervalColor(reader.getAttrAsColor("intervalColor", null));
                // showLine and showMarker are only read, never written: a false value is turned
                // into condition attributes through ChartXMLCompatibleUtils, so writeXML has
                // nothing to write for them.
                if (!reader.getAttrAsBoolean("showLine", true)) {
                    ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), true);
                }
                if (!reader.getAttrAsBoolean("showMarker", true)) {
                    ChartXMLCompatibleUtils.changeAttrNone(this.getConditionCollection(), false);
                }

            } else if ("RadarAxis".equals(tagName)) {
                String tmpVal = reader.getAttrAsString("class", null);
                // The axis is replaced only when the class attribute names a RadarAxis; otherwise
                // the current axis is kept.
                if (tmpVal != null && tmpVal.endsWith(".RadarAxis")) {
                    radarAxis = (RadarAxis) reader.readXMLObject(new RadarAxis());
                }
            }
        }
    }

    /**
     * 写XML
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        writer.startTAG("RadarAttr")
                .attr("isFilled", this.isFilled);
        if (intervalColor != null) {
            // The colour is stored as its packed RGB integer, which readXML turns back into a
            // Color.
            writer.attr("intervalColor", this.intervalColor.getRGB());
        }
        writer.end();
        // The axis element follows RadarAttr inside Plot, which matches the sibling lookup in
        // readXML.
        if (radarAxis != null) {
            radarAxis.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        // Besides the superclass state, equality covers the axis, the fill flag and the interval
        // colour.
        return (ob instanceof RadarPlot)
                && super.equals(ob)
                && ComparatorUtils.equals(((RadarPlot) ob).radarAxis, this.radarAxis)
                && (((RadarPlot) ob).isFilled() == this.isFilled)
                && ComparatorUtils.equals(((RadarPlot) ob).getIntervalColor(), this.intervalColor);
    }

    public void dealFormula(Calculator calculator) {
        // Each of these three formula hooks runs the superclass first and then forwards to the
        // axis, and skips the axis when it is null.
        super.dealFormula(calculator);
        if (radarAxis != null) {
            radarAxis.dealFormula(calculator);
        }
    }

    public void buidExecuteSequenceList(List list, Calculator calculator) {
        super.buidExecuteSequenceList(list, calculator);
        if (radarAxis != null) {
            radarAxis.buidExecuteSequenceList(list, calculator);
        }
    }

    public void modFormulaString(MOD_COLUMN_ROW mod) {
        super.modFormulaString(mod);
        if (radarAxis != null) {
            radarAxis.modFormulaString(mod);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        RadarPlot newPlot = (RadarPlot) super.clone();
        if (this.radarAxis != null) {
            // The axis is cloned so the copy can change its scale without affecting this plot; the
            // Color is immutable and can be shared.
            newPlot.radarAxis = (RadarAxis) this.radarAxis.clone();
        }
        return newPlot;
    }

    public Axis getxAxis() {
        return this.radarAxis;
    }

    public void setxAxis(Axis axis) {
        // Other axis types, and null, are ignored, so the field keeps its previous RadarAxis.
        if (axis instanceof RadarAxis) {
            this.radarAxis = (RadarAxis) axis;
        }
    }

    public void setyAxis(Axis axis) {

    }

    public String getPlotName() {
        boolean showMarker = true;
        DataSeriesCondition type =
                getConditionCollection().getDefaultAttr().getExisted(AttrMarkerType.class);
        if (type != null) {
            // The marker counts as shown unless the default attribute sets the NullMarker type;
            // with no marker attribute at all it is shown.
            showMarker = !ComparatorUtils.equals(((AttrMarkerType) type).getMarkerType(), "NullMarker");
        }
        String name = Inter.getLocText("ChartF-Radar");
        // Prefixes are added to the front in turn, so the final order is marker text, then fill
        // text, then the radar name.
        if (this.isFilled()) {
            name = Inter.getLocText("ChartF-Fill") + name;
        }
        if (showMarker) {
            name = Inter.getLocText(new String[]{"Data", "Marker"}) + name;
        }
        return name;
    }
}
