package com.fr.chart.chartglyph;

/**
 * 立体的绘图区: 用投影把三维的形体画到平面上
 */
public interface Plot3DGlyph {

    public Projection getProjection();

    public void setProjection(Projection projection);
}
