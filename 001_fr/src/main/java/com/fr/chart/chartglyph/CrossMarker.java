/*
 * A marker drawn as an X: both diagonals of a square of the marker size centred on (x, y), stroked
 * as one path.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * 叉号标记
 */
public class CrossMarker extends Marker {

    private static final long serialVersionUID = 2319724388333390735L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        GeneralPath path = new GeneralPath();
        path.moveTo((float) (x - r), (float) (y - r));
        path.lineTo((float) (x + r), (float) (y + r));
        // moveTo starts a separate subpath, so the second diagonal is not joined to the end of the
        // first.
        path.moveTo((float) (x - r), (float) (y + r));
        path.lineTo((float) (x + r), (float) (y - r));
        // Only a plain ColorBackground supplies the stroke colour. Any other background falls back
        // to black.
        g2d.setPaint(background instanceof ColorBackground ? ((ColorBackground) background).getColor() : Color.black);
        g2d.draw(path);
    }

    public String getMarkerType() {
        return CORSS_M;
    }
}
