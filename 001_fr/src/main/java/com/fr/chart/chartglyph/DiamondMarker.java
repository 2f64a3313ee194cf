/*
 * Marker that strokes the outline of a diamond centered on the given point.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 空心菱形标记
 */
public class DiamondMarker extends Marker {

    private static final long serialVersionUID = 892723338049442008L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // Same corners as the filled diamond: r is half the size, and the path goes top, right,
        // bottom, left.
        double r = getSize() / 2;
        GeneralPath path = new GeneralPath();
        path.moveTo((float) (x), (float) (y - r));
        path.lineTo((float) (x + r), (float) (y));
        path.lineTo((float) (x), (float) (y + r));
        path.lineTo((float) (x - r), (float) (y));
        path.closePath();
        // Only a plain color background sets the stroke color; any other background falls back to
        // black.
        g2d.setPaint(background instanceof ColorBackground ? ((ColorBackground) background).getColor() : Color.black);
        g2d.draw(path);
    }

    public String getMarkerType() {
        return DIAMON_M;
    }
}
