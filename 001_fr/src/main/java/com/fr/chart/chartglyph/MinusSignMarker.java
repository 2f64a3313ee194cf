/*
 * Draws a minus-sign marker: a horizontal line as wide as the marker size, centred on the given
 * point.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 减号标记
 */
public class MinusSignMarker extends Marker {

    private static final long serialVersionUID = 5315389816265151663L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        GeneralPath path = new GeneralPath();
        path.moveTo((float) (x - r), (float) (y));
        path.lineTo((float) (x + r), (float) (y));
        // Uses the background's colour only when it is a plain ColorBackground; any other
        // background, or none, gives black.
        g2d.setPaint(background instanceof ColorBackground ? ((ColorBackground) background).getColor() : Color.black);
        g2d.draw(path);
    }

    public String getMarkerType() {
        return MINUSSIGN_M;
    }
}
