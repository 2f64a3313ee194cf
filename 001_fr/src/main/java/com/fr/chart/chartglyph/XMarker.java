/*
 * Strokes an X across the 2r square around (x, y) together with that square's outline, in one
 * colour and with no fill.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * X形标记, 叉号外加方框
 */
public class XMarker extends Marker {

    private static final long serialVersionUID = 5182513832886728665L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        GeneralPath path = new GeneralPath();
        path.moveTo((float) (x - r), (float) (y - r));
        path.lineTo((float) (x + r), (float) (y + r));
        // The second moveTo starts a separate subpath, so the two diagonals are drawn as
        // independent strokes rather than joined at a corner.
        path.moveTo((float) (x - r), (float) (y + r));
        path.lineTo((float) (x + r), (float) (y - r));
        Rectangle2D square = new Rectangle2D.Double(x - r, y - r, 2 * r, 2 * r);
        g2d.setPaint(background instanceof ColorBackground ? ((ColorBackground) background).getColor() : Color.black);
        g2d.draw(path);
        g2d.draw(square);
    }

    public String getMarkerType() {
        return X_M;
    }
}
