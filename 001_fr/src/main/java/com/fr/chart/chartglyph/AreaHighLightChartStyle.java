/*
 * Fills an area series path with a vertical gradient across the path's bounding box, from a
 * lighter to a darker tint of the series color, flipped when the axis is reversed. Nothing is
 * drawn when the path or color is null. The caller's paint is restored afterwards, so later glyphs
 * draw with it unchanged.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 面积图的高光样式: 从亮到暗的渐变填充, 逆序时方向相反
 */
public class AreaHighLightChartStyle extends ChartStyle {

    private GeneralPath areaPath;
    private boolean axisReversed;


    public AreaHighLightChartStyle(Color color, boolean avoidOriginDraw, GeneralPath areaPath, boolean axisReversed) {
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
        // Both tints come from ChartUtils.getColorFromBaseColor applied to the series color with
        // different adjustment arguments.
        Color light = ChartUtils.getColorFromBaseColor(color, 0, -0.2, 0.3);
        Color dark = ChartUtils.getColorFromBaseColor(color, 0, 0.05, -0.05);
        // Both gradient points have x 0, so the shading changes only along y and every column of
        // the area looks the same. For example, bounds with y 20 and height 80 give a gradient
        // from 20 to 100.
        float top = (float) bounds.getY();
        float bottom = (float) bounds.getMaxY();
        g2d.setPaint(axisReversed ? new GradientPaint(0, top, dark, 0, bottom, light)
                : new GradientPaint(0, top, light, 0, bottom, dark));
        g2d.fill(areaPath);
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }
}
