/*
 * A 3D pie plot: it adds a projection (angle and scale) and a depth to PiePlot. createPlotGlyph
 * passes the data through create65Data4New, installs it into a Pie3DPlotGlyph, and then applies
 * the projection and depth. Writing wraps PiePlot's content and a Pie3DAttr tag inside a Pie3DPlot
 * tag. Reading also accepts PiePlot content nested under an inner Plot tag.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.Pie3DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 立体饼图
 */
public class Pie3DPlot extends PiePlot {

    private static final long serialVersionUID = 7442167308421563180L;

    private Projection projection = new Projection();
    /**
     * Defaults to -1; readXML uses the same default when the depth attribute is missing.
     */
    private int depth = -1;

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    /**
     * 饼的厚度, -1时按半径自动计算
     */
    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        Pie3DPlotGlyph plotGlyph = new Pie3DPlotGlyph();
        // Series are built from the converted data first, and the projection and depth are set on
        // the glyph afterwards.
        install4PlotGlyph(plotGlyph, create65Data4New(chartData));
        plotGlyph.setProjection(projection);
        plotGlyph.setDepth(depth);
        return plotGlyph;
    }

    public String getPlotName() {
        // The name is the localized 3D prefix followed by PiePlot's name.
        return Inter.getLocText("ChartF-ThreeD") + super.getPlotName();
    }

    public boolean matchPlotType(Plot newPlot) {
        return newPlot instanceof Pie3DPlot;
    }

    /**
     * 饼图的内容写在内层的Plot标签中, 读到它时进入其中继续读
     */
    public void readXML(XMLableReader reader) {
        // A nested Plot tag is read by an anonymous reader that calls PiePlot's readXML, not this
        // override, for each child inside it. The early return keeps the Plot tag from also being
        // passed to the code below.
        if (reader.isChildNode() && "Plot".equals(reader.getTagName())) {
            reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
                public void readXML(XMLableReader reader) {
                    Pie3DPlot.super.readXML(reader);
                }
            });
            return;
        }
        super.readXML(reader);
        if (reader.isChildNode() && "Pie3DAttr".equals(reader.getTagName())) {
            depth = reader.getAttrAsInt("depth", -1);
            // When angle or scale is missing, a new Projection is built with angle 45 and scale
            // 0.5, replacing the old one.
            projection = new Projection(reader.getAttrAsDouble("angle", 45), reader.getAttrAsDouble("scale", 0.5));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Pie3DPlot");
        super.writeXML(writer);
        // projection is dereferenced without a null check, so it must be non-null when writing.
        writer.startTAG("Pie3DAttr").attr("depth", depth).attr("angle", projection.getAngle())
                .attr("scale", projection.getScale()).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof Pie3DPlot
                && super.equals(ob)
                && ((Pie3DPlot) ob).depth == depth
                && ComparatorUtils.equals(((Pie3DPlot) ob).projection, projection);
    }

    /**
     * Copies the projection so that changing the clone's angle or scale does not change the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        Pie3DPlot cloned = (Pie3DPlot) super.clone();
        if (projection != null) {
            cloned.projection = (Projection) projection.clone();
        }
        return cloned;
    }
}
