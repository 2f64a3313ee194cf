/*
 * Draws a single diagonal stroke from the lower left to the upper right of a square of the marker
 * size centred on (x, y).
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 逆时针斜线标记
 */
public class AntiClockLineMarker extends Marker {

    private static final long serialVersionUID = 5477197318101497525L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        GeneralPath path = new GeneralPath();
        // With y growing downward, size 6 at (10, 10) runs from (7, 13) to (13, 7).
        path.moveTo((float) (x - r), (float) (y + r));
        path.lineTo((float) (x + r), (float) (y - r));
        // The colour comes from a ColorBackground, with black for any other background.
        g2d.setPaint(background instanceof ColorBackground ? ((ColorBackground) background).getColor() : Color.black);
        g2d.draw(path);
    }

    public String getMarkerType() {
        return ANTICLOCKLINE_M;
    }
}
