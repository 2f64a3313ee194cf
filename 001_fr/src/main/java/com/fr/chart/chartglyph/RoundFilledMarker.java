/*
 * Paints a filled round marker: a circle centred on (x, y) whose diameter is getSize(), filled by
 * the marker's background.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * 实心圆点标记
 */
public class RoundFilledMarker extends Marker {

    private static final long serialVersionUID = 3741603982383516983L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        // Size 8 at (20, 20) gives bounds 16..24 on both axes.
        Ellipse2D circle = new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r);
        background.paint(g2d, circle);
    }

    public String getMarkerType() {
        return ROUND_FM;
    }
}
