/*
 * Marker that fills a diamond centered on the given point with its background.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 实心菱形标记
 */
public class DiamondFilledMarker extends Marker {

    private static final long serialVersionUID = 3956957380441106266L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // r is half the marker size. With size 10, the corners lie 5 units above, right of, below
        // and left of the center, in that order.
        double r = getSize() / 2;
        GeneralPath path = new GeneralPath();
        path.moveTo((float) (x), (float) (y - r));
        path.lineTo((float) (x + r), (float) (y));
        path.lineTo((float) (x), (float) (y + r));
        path.lineTo((float) (x - r), (float) (y));
        path.closePath();
        background.paint(g2d, path);
    }

    public String getMarkerType() {
        return DIAMOND_FM;
    }
}
