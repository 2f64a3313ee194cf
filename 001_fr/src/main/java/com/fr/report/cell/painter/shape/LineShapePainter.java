/*
 * Supplies a single diagonal line as the shape that the base painter strokes, with its direction
 * set by one boolean flag. That flag is the only state saved to XML and the only thing compared
 * for equality. Because isFilled returns false, the base paint never fills the line with the style
 * background.
 */
package com.fr.report.cell.painter.shape;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * 格子中的对角线: 正向时从左下到右上, 否则从左上到右下. 线不填充.
 */
public class LineShapePainter extends ShapePainter {

    private boolean positiveArrow = false;

    public LineShapePainter() {
    }

    public LineShapePainter(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    public boolean isPositiveArrow() {
        return positiveArrow;
    }

    public void setPositiveArrow(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    protected Shape createShape(int width, int height) {
        // Endpoints stop one pixel short so the stroke stays inside the area. A 10x6 cell gives
        // w=9 and h=5, and a zero or negative size clamps to 0.
        double w = Math.max(width - 1, 0), h = Math.max(height - 1, 0);
        return positiveArrow ? new Line2D.Double(0, h, w, 0) : new Line2D.Double(0, 0, w, h);
    }

    protected boolean isFilled() {
        return false;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            positiveArrow = reader.getAttrAsBoolean("positive", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute is written only when true, and readXML defaults a missing attribute to
        // false, so the value survives a round trip.
        if (positiveArrow) {
            writer.attr("positive", true);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof LineShapePainter && ((LineShapePainter) obj).positiveArrow == positiveArrow;
    }

    public int hashCode() {
        return positiveArrow ? 1 : 0;
    }
}
