/*
 * Turns the area chart settings into a 3D area drawing: besides what AreaPlot provides it holds a
 * projection, a thickness and the gap between series, and passes them to an Area3DPlotGlyph. Its
 * XML is AreaPlot's content nested under an Area3DPlot tag with one extra "Area3DAttr" element,
 * and readXML lets the superclass handle each child before looking for that element.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.Area3DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 立体面积图: 各系列的面积前后排开, 用投影画出厚度
 */
public class Area3DPlot extends AreaPlot {

    private static final long serialVersionUID = 4488935437281926521L;
    public static final String XML_TAG = "Area3DPlot";

    private Projection projection = new Projection();
    private int deep = -1;
    private double seriesIntervalPercent = 0.5;

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    /**
     * 厚度, -1时按投影自动计算
     */
    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    /**
     * 系列之间的间隔, 以系列厚度为单位
     */
    public double getSeriesIntervalPercent() {
        return seriesIntervalPercent;
    }

    public void setSeriesIntervalPercent(double seriesIntervalPercent) {
        this.seriesIntervalPercent = seriesIntervalPercent;
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        Area3DPlotGlyph plotGlyph = new Area3DPlotGlyph();
        install4PlotGlyph(plotGlyph, chartData);
        plotGlyph.setProjection(projection);
        plotGlyph.setDeep(deep);
        plotGlyph.setSeriesIntervalPercent(seriesIntervalPercent);
        installAxisGlyph(plotGlyph, chartData);
        // Points are placed on the ticks rather than between them, the same as in the flat area
        // chart.
        plotGlyph.getxAxisGlyph().setDrawBetweenTick(false);
        return plotGlyph;
    }

    public String getPlotName() {
        // Prefixes AreaPlot's name, so a stacked percentage chart reads as the 3D, percent,
        // stacked and area texts in that order.
        return Inter.getLocText("ChartF-ThreeD") + super.getPlotName();
    }

    public boolean matchPlotType(Plot newPlot) {
        // Only another Area3DPlot matches, whereas AreaPlot's own check would also accept a flat
        // area plot.
        return newPlot instanceof Area3DPlot;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Area3DAttr".equals(reader.getTagName())) {
            deep = reader.getAttrAsInt("deep", -1);
            seriesIntervalPercent = reader.getAttrAsDouble("seriesIntervalPercent", 0.5);
            // A new Projection is built from the angle and scale attributes, with 45 and 0.5 when
            // they are missing, replacing the current one.
            projection = new Projection(reader.getAttrAsDouble("angle", 45), reader.getAttrAsDouble("scale", 0.5));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writeContent(writer);
        writer.startTAG("Area3DAttr").attr("deep", deep).attr("seriesIntervalPercent", seriesIntervalPercent)
                .attr("angle", projection.getAngle()).attr("scale", projection.getScale()).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof Area3DPlot
                && super.equals(ob)
                && ((Area3DPlot) ob).deep == deep
                && ((Area3DPlot) ob).seriesIntervalPercent == seriesIntervalPercent
                && ComparatorUtils.equals(((Area3DPlot) ob).projection, projection);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields; projection is then cloned so the copy does not share it
        // with the original.
        Area3DPlot cloned = (Area3DPlot) super.clone();
        if (projection != null) {
            cloned.projection = (Projection) projection.clone();
        }
        return cloned;
    }
}
