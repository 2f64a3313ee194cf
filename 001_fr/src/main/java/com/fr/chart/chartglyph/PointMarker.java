/*
 * Paints a point marker by filling a 1×1 rectangle centred on (x, y) with the marker background,
 * ignoring the marker size.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * 点标记, 固定一像素大小
 */
public class PointMarker extends Marker {

    private static final long serialVersionUID = 5500666402170143951L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        background.paint(g2d, new Rectangle2D.Double(x - 0.5, y - 0.5, 1, 1));
    }

    public String getMarkerType() {
        return POINT_M;
    }
}
