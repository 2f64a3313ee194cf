/*
 * Configures a map chart. createPlotGlyph builds a MapPlotGlyph, gives it the map name and the
 * area colors, and then runs Plot's shared install4PlotGlyph, which calls back into the overridden
 * addSeries2PlotGlyph. When the data is MapChartData, that override builds a single series named
 * after the map, with one data point per area. Any other data goes to the base series building
 * instead. XML keeps the map name in a MapAttr tag and the area colors in their own tag, both
 * inside the outer MapPlot tag that this class writes itself.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.DataPoint4Map;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 地图: 按区域名把数据画到指定地图(mapName)的区域上, 区域颜色按值分段配色
 */
public class MapPlot extends Plot {

    private static final long serialVersionUID = -5829440061207458433L;
    public static final String XML_TAG = "MapPlot";

    /**
     * Defaults to an empty string, and writeXML turns null into an empty string, so the mapName
     * attribute is always present in the output.
     */
    private String mapName = "";
    /**
     * Handed to each glyph this plot creates, and copied in clone so a cloned plot gets its own
     * color settings.
     */
    private MapHotAreaColor areaColors = new MapHotAreaColor();

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public MapHotAreaColor getAreaColors() {
        return areaColors;
    }

    public void setAreaColors(MapHotAreaColor areaColors) {
        this.areaColors = areaColors;
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        MapPlotGlyph plotGlyph = new MapPlotGlyph();
        // Glyph-level settings are set before install4PlotGlyph, which fills in the series as its
        // last step.
        plotGlyph.setMapName(mapName);
        plotGlyph.setAreaColors(areaColors);
        install4PlotGlyph(plotGlyph, chartData);
        return plotGlyph;
    }

    /**
     * 地图数据生成一个以地图名为名的系列, 每个区域一个数据点, 值为第一个标题值
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData chartData) {
        // Other data types fall back to Plot's version, which replaces anything that is not
        // NormalChartData with the one-cell null data.
        if (!(chartData instanceof MapChartData)) {
            super.addSeries2PlotGlyph(plotGlyph, chartData);
            return;
        }
        MapChartData data = (MapChartData) chartData;
        DataSeries dataSeries = createDataSeries(0);
        dataSeries.setSeriesName(mapName);
        // The category label count is used as the number of areas, and index i is both the area
        // index and the point's category index.
        for (int i = 0; i < data.getCategoryLabelCount(); i++) {
            MapAreaValue areaValue = data.getAreaValue(i);
            DataPoint4Map dataPoint = new DataPoint4Map();
            dataPoint.setSeriesIndex(0);
            dataPoint.setCategoryIndex(i);
            dataPoint.setSeriesName(mapName);
            dataPoint.setCategoryName(areaValue.getAreaName());
            dataPoint.setCategoryOriginalName(areaValue.getAreaName());
            dataPoint.setAreaValue(areaValue);
            // Only the first title value sets the point's value. If getTitleValue(0) returns null,
            // the point is flagged null with value 0, so createDataPointLabel gives it no label.
            MapTitleValue first = areaValue.getTitleValue(0);
            dataPoint.setValueIsNull(first == null);
            dataPoint.setValue(first == null ? 0 : first.getValue());
            dataSeries.addDataPoint(dataPoint);
        }
        // Unlike addSeriesByIndex, no percent values are computed here. Labels are built only
        // after the series is in the glyph, because createDataPointLabel walks the glyph's series.
        plotGlyph.addSeries(dataSeries);
        createDataPointLabel(plotGlyph);
    }

    public String getPlotName() {
        return Inter.getLocText("Chart_Map");
    }

    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof MapPlot;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public ChartData defaultChartData() {
        // The default data has no areas, so the generated series holds no data points.
        return new MapChartData(new MapAreaValue[0]);
    }

    /**
     * Called once per child node. Plot's common tags are handled first, then the map-specific
     * tags, and any other tag is ignored.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("MapAttr".equals(tagName)) {
                mapName = reader.getAttrAsString("mapName", "");
            } else if (MapHotAreaColor.XML_TAG.equals(tagName)) {
                // Replaces the current colors with a freshly read object, so no values are left
                // over from the old one.
                areaColors = (MapHotAreaColor) reader.readXMLObject(new MapHotAreaColor());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Plot.writeXML writes no outer tag, so this class opens and closes its own MapPlot tag
        // around the common content.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("MapAttr").attr("mapName", mapName == null ? "" : mapName).end();
        if (areaColors != null) {
            areaColors.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        // Equal only when the other object is also a MapPlot with the same common settings, the
        // same map name and the same area colors, comparing both null-tolerantly.
        return ob instanceof MapPlot
                && super.equals(ob)
                && ComparatorUtils.equals(((MapPlot) ob).mapName, mapName)
                && ComparatorUtils.equals(((MapPlot) ob).areaColors, areaColors);
    }

    /**
     * super.clone already copies Plot's nested objects. Only the area colors need a separate copy
     * here, because the String name is immutable.
     */
    public Object clone() throws CloneNotSupportedException {
        MapPlot cloned = (MapPlot) super.clone();
        if (areaColors != null) {
            cloned.areaColors = (MapHotAreaColor) areaColors.clone();
        }
        return cloned;
    }
}
