/*
 * Draws a shape into a width x height area. createShape builds the shape, paint fills it with the
 * style background when isFilled allows, then strokes it in the font's foreground color or in
 * black. Subclasses change only createShape and isFilled. The anti-aliasing hint and the paint are
 * put back after drawing. Instances hold no state, so equality depends on the class alone.
 */
package com.fr.report.cell.painter.shape;

import com.fr.base.AbstractPainter;
import com.fr.base.Style;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 格子中的图形: 用格子样式的背景填充, 用字体颜色画边线. 这个类画矩形, 子类换成别的图形.
 */
public class ShapePainter extends AbstractPainter {

    public static final String XML_TAG = "ShapePainter";

    public ShapePainter() {
    }

    /**
     * 在width x height的区域中的图形
     */
    protected Shape createShape(int width, int height) {
        // One is subtracted because a stroke at x=width would fall outside the area, so a 20x10
        // area yields a 19x9 rectangle.
        return new Rectangle2D.Double(0, 0, Math.max(width - 1, 0), Math.max(height - 1, 0));
    }

    /**
     * 图形是否要填充背景
     */
    protected boolean isFilled() {
        return true;
    }

    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        Graphics2D g2d = (Graphics2D) g;
        Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape shape = createShape(width, height);
        Background background = style == null ? null : style.getBackground();
        if (isFilled() && background != null) {
            background.paint(g2d, shape);
        }
        FRFont font = style == null ? null : style.getFRFont();
        Color color = font == null || font.getForeground() == null ? Color.BLACK : font.getForeground();
        java.awt.Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        g2d.draw(shape);
        g2d.setPaint(oldPaint);
        // The hint is restored only when one was set before, so a null old hint leaves
        // anti-aliasing on.
        if (oldHint != null) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
        }
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public boolean equals(Object obj) {
        // Comparing getClass keeps a painter from equaling a subclass instance, which agrees with
        // hashCode using the class hash.
        return obj != null && obj.getClass() == this.getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
