/*
 * Supplies an ellipse inscribed in the area, which the base painter fills with the style
 * background and outlines.
 */
package com.fr.report.cell.painter.shape;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * 格子中的椭圆, 内切于格子.
 */
public class OvalShapePainter extends ShapePainter {

    public OvalShapePainter() {
    }

    protected Shape createShape(int width, int height) {
        return new Ellipse2D.Double(0, 0, Math.max(width - 1, 0), Math.max(height - 1, 0));
    }
}
