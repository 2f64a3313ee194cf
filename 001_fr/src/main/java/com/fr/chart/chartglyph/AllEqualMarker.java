/*
 * Draws an equals-sign marker: two horizontal strokes centred on (x, y), each as wide as the
 * marker size.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 等号标记
 */
public class AllEqualMarker extends Marker {

    private static final long serialVersionUID = 8838681121152269347L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // r is half the size and the strokes lie at y - r/2 and y + r/2; e.g. size 8 at (10, 10)
        // gives lines from x 6 to 14 at y 8 and y 12.
        double r = getSize() / 2;
        GeneralPath path = new GeneralPath();
        path.moveTo((float) (x - r), (float) (y - r / 2));
        path.lineTo((float) (x + r), (float) (y - r / 2));
        path.moveTo((float) (x - r), (float) (y + r / 2));
        path.lineTo((float) (x + r), (float) (y + r / 2));
        // The stroke takes the colour of a ColorBackground and is black for any other background;
        // the shape is only stroked, never filled.
        g2d.setPaint(background instanceof ColorBackground ? ((ColorBackground) background).getColor() : Color.black);
        g2d.draw(path);
    }

    public String getMarkerType() {
        return ALLEQUAL_M;
    }
}
