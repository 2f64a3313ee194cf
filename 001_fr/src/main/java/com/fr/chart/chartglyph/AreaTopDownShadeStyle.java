/*
 * Fills an area series path with a vertical gradient from the opaque series color to a fully
 * transparent copy of it, across the path's bounding box. A reversed axis puts the opaque end at
 * the bottom. Nothing is drawn when the path or color is null, and the caller's paint is restored
 * afterwards.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 面积图的上下渐隐样式: 从系列颜色渐变到透明, 逆序时方向相反
 */
public class AreaTopDownShadeStyle extends ChartStyle {

    private GeneralPath areaPath;
    private boolean axisReversed;


    public AreaTopDownShadeStyle(Color color, boolean avoidOriginDraw, GeneralPath areaPath, boolean axisReversed) {
        this.color = color;
        this.avoidOriginDraw = avoidOriginDraw;
        this.areaPath = areaPath;
        this.axisReversed = axisReversed;
    }

    public void paintStyle(Graphics g) {
        if (areaPath == null || color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        Rectangle2D bounds = areaPath.getBounds2D();
        // The RGB stays the same and only alpha drops to 0, so the gradient changes opacity but
        // not hue.
        Color clear = new Color(color.getRed(), color.getGreen(), color.getBlue(), 0);
        float top = (float) bounds.getY();
        float bottom = (float) bounds.getMaxY();
        g2d.setPaint(axisReversed ? new GradientPaint(0, top, clear, 0, bottom, color)
                : new GradientPaint(0, top, color, 0, bottom, clear));
        g2d.fill(areaPath);
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }
}
