/*
 * Fills an area series path with the series color at half opacity, by switching the Graphics
 * composite to SRC_OVER with alpha 0.5. It then restores the caller's composite and paint.
 */
package com.fr.chart.chartglyph;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;

/**
 * 面积图的透明样式: 用半透明的系列颜色填充面积
 */
public class AreaTransparentChartStyle extends ChartStyle {

    private GeneralPath areaPath;

    public AreaTransparentChartStyle(Color color, boolean avoidOriginDraw, GeneralPath areaPath) {
        this.color = color;
        this.avoidOriginDraw = avoidOriginDraw;
        this.areaPath = areaPath;
    }

    public void paintStyle(Graphics g) {
        if (areaPath == null || color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2d.setPaint(color);
        g2d.fill(areaPath);
        // The composite has to be restored here; otherwise every later glyph drawn on this
        // Graphics would stay half transparent.
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }
}
