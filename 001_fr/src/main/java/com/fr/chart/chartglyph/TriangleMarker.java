/*
 * Paints the outline of the same upward triangle as the filled triangle marker, with no fill.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 空心三角形标记
 */
public class TriangleMarker extends Marker {

    private static final long serialVersionUID = 8490539026135319669L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        GeneralPath path = new GeneralPath();
        // Size 8 at (20, 20) gives vertices (20, 16), (24, 24), (16, 24).
        path.moveTo((float) (x), (float) (y - r));
        path.lineTo((float) (x + r), (float) (y + r));
        path.lineTo((float) (x - r), (float) (y + r));
        path.closePath();
        // Stroke colour comes only from a ColorBackground; any other background, null included,
        // gives black.
        g2d.setPaint(background instanceof ColorBackground ? ((ColorBackground) background).getColor() : Color.black);
        g2d.draw(path);
    }

    public String getMarkerType() {
        return TRIANGLE_M;
    }
}
