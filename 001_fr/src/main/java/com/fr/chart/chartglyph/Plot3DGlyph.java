/*
 * Contract for a 3D plot area: its projection plus an integer depth base.
 */
package com.fr.chart.chartglyph;

/**
 * 立体的绘图区: 用投影把三维的形体画到平面上
 */
public interface Plot3DGlyph {

    public Projection getProjection();

    public void setProjection(Projection projection);

    /**
     * 深度的基数, 投影后得到立体的厚度
     */
    public int getDeepBase();
}
