/*
 * Abstract base holding a colour and a flag that subclasses set. Callers read them and call
 * paintStyle, which each subclass implements with its own geometry.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;

/**
 * 数据系列的特殊画法(立体柱, 高光面积等): 画在系列本身的形体之前
 */
public abstract class ChartStyle {

    /**
     * 基础颜色
     */
    protected Color color;

    /**
     * 是否由样式自己画出图形(而不是只画效果)
     */
    protected boolean avoidOriginDraw;

    public Color getColor() {
        return color;
    }

    public boolean isAvoidOriginDraw() {
        return avoidOriginDraw;
    }

    /**
     * 画出样式
     *
     * @param g 画布
     */
    public abstract void paintStyle(Graphics g);
}
