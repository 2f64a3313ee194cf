/*
 * Holds the shared colours, size limits and fallback fill for the 3D bar painters, which set rect
 * and read these helpers while painting.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public abstract class BarStyle extends Plane3DChart {
	protected static final float STROKE_ALPHA = 0.33f;
	protected static final float PAINT_ALPHA = 0.35f;
	protected static final int STROKE_WIDTH = 1;

	protected static final double DET = 0.1;
	protected static double MIN_WIDTH = 4d;
	protected static double MIN_HEIGHT = 4d;

	protected Rectangle2D rect;

	protected Color getStrokeColor() {
		// The outline colour is derived from the bar's base colour with the fixed DET offsets.
		return ChartUtils.getColorFromBaseColor(color, 0, -DET, DET);
	}

	protected Color getShadeStartColor() {
		return ChartUtils.getShadeStartColor(color, PAINT_ALPHA);
	}

	protected Color getShadeEndColor() {
		return ChartUtils.getShadeEndColor(color, PAINT_ALPHA);
	}

	protected Color getInnerStrokeColor() {
		return new Color(1f, 1f, 1f, STROKE_ALPHA);
	}

	/**
	 * The fill happens only when avoidOriginDraw is set; otherwise the shape is left undrawn.
	 */
	protected void drawNormal(Graphics2D g2d, Shape shape, Color normalColor) {
		if(isAvoidOriginDraw()){
		  Paint oldPaint = g2d.getPaint();
    		
		  g2d.setPaint(normalColor);
		  g2d.fill(shape);
    		
		  g2d.setPaint(oldPaint);
		}
		
	}
}
