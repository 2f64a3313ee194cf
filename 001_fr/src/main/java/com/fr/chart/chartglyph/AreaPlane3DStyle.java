/*
 * Paints an area series with a flat 3D look. A darker copy of the path, shifted 3 pixels right and
 * 3 down (3 up when the axis is reversed), is filled first. The path itself is then filled in the
 * series color on top of it, so only the shadow's offset edge stays visible. The caller's paint is
 * restored at the end.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * 面积图的平面立体样式: 先画向右下偏移的暗色阴影, 再画面积
 */
public class AreaPlane3DStyle extends ChartStyle {

    private GeneralPath areaPath;
    private boolean axisReversed;


    public AreaPlane3DStyle(Color color, boolean avoidOriginDraw, GeneralPath areaPath, boolean axisReversed) {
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
        double offset = axisReversed ? -3 : 3;
        g2d.setPaint(ChartUtils.getColorFromBaseColor(color, 0, 0.1, -0.3));
        // createTransformedShape returns a new shape, so areaPath itself stays in place for the
        // fill that follows.
        g2d.fill(areaPath.createTransformedShape(AffineTransform.getTranslateInstance(3, offset)));
        g2d.setPaint(color);
        g2d.fill(areaPath);
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }
}
