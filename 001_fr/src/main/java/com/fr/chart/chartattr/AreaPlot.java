/*
 * Configures an area chart on a category plot: whether edges are curved, which series objects it
 * builds, its display name, and a sample data set. createPlotGlyph hands the shared plot setup to
 * an AreaPlotGlyph, then the curve flag, then the axes. writeContent holds everything except the
 * outer tag, which lets Area3DPlot write the same content under its own tag and append its own
 * element.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSeries4Area;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 面积图: 数据点在刻度上, 各系列的面积可以堆积, 可以是平滑曲线
 */
public class AreaPlot extends CategoryPlot {

    private static final long serialVersionUID = -3934271372860962512L;
    public static final String XML_TAG = "AreaPlot";

    private static final Object[] AREA_SERIES_NAME = new Object[]{"S1", "S2"};
    /**
     * Sample values used by defaultChartData, one row per name in AREA_SERIES_NAME with six values
     * each, kept as strings.
     */
    private static final Object[][] AREA_VALUE = new Object[][]{{"20", "45", "28", "60", "48", "75"},
            {"12", "25", "40", "32", "52", "40"}};

    private boolean curve = false;

    public AreaPlot() {
    }

    public boolean isCurve() {
        return curve;
    }

    public void setCurve(boolean curve) {
        this.curve = curve;
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        AreaPlotGlyph plotGlyph = new AreaPlotGlyph();
        install4PlotGlyph(plotGlyph, chartData);
        plotGlyph.setCurve(curve);
        installAxisGlyph(plotGlyph, chartData);
        plotGlyph.getxAxisGlyph().setDrawBetweenTick(false);
        return plotGlyph;
    }

    /**
     * 面积图的系列带上沿折线
     */
    protected DataSeries createDataSeries(int seriesIndex) {
        DataSeries4Area dataSeries = new DataSeries4Area(seriesIndex);
        // Dragging is on only when the user setting allows it and this plot type supports it;
        // isSupportSeriesDrag returns true here, so the setting alone decides.
        dataSeries.setSeriesDragEnable(isSeriesDragEnable() && isSupportSeriesDrag());
        return dataSeries;
    }

    public String getPlotName() {
        String name = Inter.getLocText("ChartF-Area");
        if (isStacked()) {
            name = Inter.getLocText("ChartF-Stacked") + name;
        }
        if (getyAxis() != null && getyAxis().isPercentage()) {
            // Each prefix goes in front of the name so far, so the percent text ends up before the
            // stacked text, for example percent + stacked + area.
            name = Inter.getLocText("StyleFormat-Percent") + name;
        }
        return name;
    }

    public boolean matchPlotType(Plot newPlot) {
        // Any AreaPlot, including an Area3DPlot, counts as the same type.
        return newPlot instanceof AreaPlot;
    }

    public boolean isSupportSeriesDrag() {
        return true;
    }

    public ChartData defaultChartData() {
        return new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, AREA_SERIES_NAME, AREA_VALUE);
    }

    public void readXML(XMLableReader reader) {
        // Each child is first offered to CategoryPlot, then checked for the AreaAttr element that
        // writeContent writes.
        super.readXML(reader);
        if (reader.isChildNode() && "AreaAttr".equals(reader.getTagName())) {
            curve = reader.getAttrAsBoolean("isCurve", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writeContent(writer);
        writer.end();
    }

    /**
     * 写出面积图的内容(不含外层标签)
     */
    protected void writeContent(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("AreaAttr").attr("isCurve", curve).end();
    }

    public boolean equals(Object ob) {
        return ob instanceof AreaPlot
                && super.equals(ob)
                && ((AreaPlot) ob).curve == curve;
    }
}
