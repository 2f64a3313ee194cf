/*
 * Paints a filled square marker centred on (x, y) with side getSize(), filled by the marker's
 * background; size 8 at (20, 20) covers 16..24 on both axes.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 实心正方形标记
 */
public class SquareFilledMarker extends Marker {

    private static final long serialVersionUID = 5475270654777870840L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        Rectangle2D square = new Rectangle2D.Double(x - r, y - r, 2 * r, 2 * r);
        background.paint(g2d, square);
    }

    public String getMarkerType() {
        return SUEARE_FM;
    }
}
