/*
 * Contract for a solid shape that holds the projection used to draw it flat.
 */
package com.fr.chart.chartglyph;

/**
 * 立体的形体: 用投影画到平面上
 */
public interface Object3D {

    public Projection getProjection();

    public void setProjection(Projection projection);
}
