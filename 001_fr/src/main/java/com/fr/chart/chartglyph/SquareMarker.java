/*
 * Paints a hollow square marker: the outline of a square of side getSize() centred on (x, y), with
 * no fill.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 空心正方形标记
 */
public class SquareMarker extends Marker {

    private static final long serialVersionUID = 968196408185819179L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        Rectangle2D square = new Rectangle2D.Double(x - r, y - r, 2 * r, 2 * r);
        // Only a ColorBackground supplies the stroke colour; every other background, null
        // included, gives black.
        g2d.setPaint(background instanceof ColorBackground ? ((ColorBackground) background).getColor() : Color.black);
        g2d.draw(square);
    }

    public String getMarkerType() {
        return SQUARE_M;
    }
}
