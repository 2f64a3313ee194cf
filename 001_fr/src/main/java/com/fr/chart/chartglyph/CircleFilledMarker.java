/*
 * A marker drawn as a circle filled with the marker background, with a smaller white disc on top.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * 实心圆形标记, 带白色内圈
 */
public class CircleFilledMarker extends Marker {

    private static final long serialVersionUID = 7674918311415852851L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        double r = getSize() / 2;
        Ellipse2D circle = new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r);
        background.paint(g2d, circle);
        g2d.setPaint(Color.white);
        // The inner disc has a third of the outer radius: size 12 gives an outer radius of 6 and a
        // white disc of radius 2. It is painted after the fill so that it stays visible.
        g2d.fill(new Ellipse2D.Double(x - r / 3, y - r / 3, 2 * r / 3, 2 * r / 3));
    }

    public String getMarkerType() {
        return CIRCLE_FM;
    }
}
