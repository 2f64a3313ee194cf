/*
 * Paints a filled upward triangle whose apex and base span the 2r square around (x, y).
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 实心三角形标记
 */
public class TriangleFilledMarker extends Marker {

    private static final long serialVersionUID = 2080241222855773941L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        GeneralPath path = new GeneralPath();
        // Apex at the top centre, base along the bottom edge; size 8 at (20, 20) gives (20, 16),
        // (24, 24), (16, 24).
        path.moveTo((float) (x), (float) (y - r));
        path.lineTo((float) (x + r), (float) (y + r));
        path.lineTo((float) (x - r), (float) (y + r));
        path.closePath();
        background.paint(g2d, path);
    }

    public String getMarkerType() {
        return TRI_FM;
    }
}
