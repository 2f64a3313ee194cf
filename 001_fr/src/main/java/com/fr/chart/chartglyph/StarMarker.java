/*
 * Paints a filled five-pointed star centred on (x, y) as one closed ten-vertex path.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 五角星标记
 */
public class StarMarker extends Marker {

    private static final long serialVersionUID = 2139119943687723724L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        double inner = r * 0.382;
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < 10; i++) {
            double len = i % 2 == 0 ? r : inner;
            // Angles step by 36 degrees from -90, which is straight up because screen y grows
            // downward; even i are tips at radius r and odd i are notches at 0.382 r, so i = 5 is
            // the notch directly below the centre.
            double angle = -Math.PI / 2 + i * Math.PI / 5;
            float px = (float) (x + len * Math.cos(angle));
            float py = (float) (y + len * Math.sin(angle));
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.closePath();
        background.paint(g2d, path);
    }

    public String getMarkerType() {
        return STAR_M;
    }
}
