/*
 * A marker type whose painting draws nothing, so points using it show no symbol.
 */
package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * 空标记, 什么都不画
 */
public class NullMarker extends Marker {

    private static final long serialVersionUID = 557380681191578132L;

    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // 空标记不画任何形状
    }

    public String getMarkerType() {
        return NULL_M;
    }
}
