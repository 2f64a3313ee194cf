/*
 * Paints a hollow round marker: the outline of a circle of diameter getSize() centred on (x, y),
 * with no fill.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * 空心圆点标记
 */
public class RoundMarker extends Marker {

    private static final long serialVersionUID = 8842514861359412280L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        Ellipse2D circle = new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r);
        // Only a ColorBackground supplies the stroke colour; every other background, null
        // included, gives black.
        g2d.setPaint(background instanceof ColorBackground ? ((ColorBackground) background).getColor() : Color.black);
        g2d.draw(circle);
    }

    public String getMarkerType() {
        return ROUND_M;
    }
}
