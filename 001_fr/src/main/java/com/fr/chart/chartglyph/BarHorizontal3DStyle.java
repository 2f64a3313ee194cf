/*
 * Paints one horizontal bar in a 3D look: a flat fill for SWF output when avoidOriginDraw is set,
 * the BarStyle fallback for tiny rectangles, and otherwise a gradient fill, a darker outline and a
 * translucent white highlight along two edges. The paint and stroke of the Graphics2D are saved
 * before the gradient drawing and restored at the end.
 */
package com.fr.chart.chartglyph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.freehep.graphicsio.swf.SWFGraphics2D;

/**
 * 
 * 水平3D的柱形样式
 */
public class BarHorizontal3DStyle extends BarStyle {
	/**
	 * Chooses which pair of edges gets the highlight line.
	 */
	private boolean axisReversed;

    public BarHorizontal3DStyle(Color color, Rectangle2D rect, boolean avoidOriginDraw, boolean axisReversed) {
        this.color = color;
    	this.rect = rect;
        this.avoidOriginDraw = avoidOriginDraw;
        this.axisReversed = axisReversed;
    }

    @Override
    public void paintStyle(Graphics g) {
        if (rect == null || color == null) {
            return;
        }
        
        // On SWF output with avoidOriginDraw set, the bar is filled flat and the gradient path is
        // skipped; without avoidOriginDraw, SWF falls through to the normal drawing.
        if(g instanceof SWFGraphics2D) {
            SWFGraphics2D sw = (SWFGraphics2D)g;
            Paint oldPaint = sw.getPaint();
            
            if(isAvoidOriginDraw()) {
                sw.setPaint(color);
                sw.fill(rect);
                sw.setPaint(oldPaint);
                
                return;
            }
        }
        
        // A bar 4 pixels or less in either dimension is too small for the shading; drawNormal
        // fills it only when avoidOriginDraw is set and otherwise draws nothing.
        if (rect.getWidth() <= MIN_WIDTH || rect.getHeight() <= MIN_HEIGHT) {
        	drawNormal((Graphics2D)g, rect, color);
        
        	return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        //fill
        GradientPaint paint = new GradientPaint((float) rect.getX(), (float) rect.getY(), getShadeStartColor(), 
                                                (float) rect.getX(), (float) (rect.getY() + rect.getHeight()), getShadeEndColor());
        // The gradient runs from the top edge to the bottom edge, so the shading varies across the
        // bar's thickness and not along its length.
        g2d.setPaint(paint);
        g2d.fill(rect);

        //stroke the boundary
        g2d.setPaint(getStrokeColor());
        g2d.setStroke(new BasicStroke(STROKE_WIDTH));
        g2d.draw(rect);

        //draw the the period white line
        g2d.setPaint(getInnerStrokeColor());
        GeneralPath upperLeftPath = new GeneralPath();
        // Reversed: the highlight runs up the left edge and along the top. Otherwise it runs along
        // the top and down the right edge. Each is inset by the stroke width and stops 2 pixels
        // short of the bottom.
        if (axisReversed) {
        	upperLeftPath.moveTo((float) rect.getX() + STROKE_WIDTH, (float) (rect.getY() + rect.getHeight())-2 );
        	upperLeftPath.lineTo((float) rect.getX() + STROKE_WIDTH, (float) rect.getY() + STROKE_WIDTH);
        	upperLeftPath.lineTo((float) (rect.getX() + rect.getWidth()) - STROKE_WIDTH, (float) rect.getY() + STROKE_WIDTH);
        	
        } else {
        	upperLeftPath.moveTo((float) rect.getX() + STROKE_WIDTH, (float) rect.getY() + STROKE_WIDTH);
        	upperLeftPath.lineTo((float) (rect.getX() + rect.getWidth()) - STROKE_WIDTH, (float) rect.getY() + STROKE_WIDTH);
        	upperLeftPath.lineTo((float) (rect.getX() + rect.getWidth()) - STROKE_WIDTH, (float) (rect.getY() + rect.getHeight()) -2);
        }
            
        g2d.draw(upperLeftPath);
        // Restores the caller's paint and stroke so later glyphs are not drawn with this bar's
        // gradient.
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }
}
