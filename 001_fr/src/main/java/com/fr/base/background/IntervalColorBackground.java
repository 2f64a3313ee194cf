/*
 * Fills every second strip of the shape's bounding box with one colour, clipped to the shape. The
 * strips run along x for VERTICAL and upward from the bottom edge for any other direction. The
 * strip size comes from intervalLength, which has to be set through its setter before paint draws
 * anything. Paint and clip are saved and restored, so the caller's Graphics state is left as it
 * was.
 */
package com.fr.base.background;

import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 间隔色带: 按固定长度把区域分段, 隔一段填一段颜色(从第二段开始).
 * 方向取SwingConstants: 2(水平色带, 沿y分段), 3(竖直色带, 沿x分段).
 */
public class IntervalColorBackground extends AbstractBackground {

    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 3;

    private Color color;
    private int direction;
    private double intervalLength;

    public IntervalColorBackground(Color color, int direction) {
        this.color = color;
        this.direction = direction;
    }

    public Color getColor() {
        return color;
    }

    public double getIntervalLength() {
        return intervalLength;
    }

    public void setIntervalLength(double intervalLength) {
        this.intervalLength = intervalLength;
    }

    public void paint(Graphics g, Shape shape) {
        // A non-positive intervalLength would make the loop step by zero or move backwards and
        // never finish, so nothing is drawn in that case.
        if (color == null || shape == null || intervalLength <= 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        Shape oldClip = g2d.getClip();
        // The loops fill rectangles taken from the bounding box; clipping to the shape cuts them
        // down to non-rectangular outlines.
        g2d.clip(shape);
        g2d.setPaint(color);
        Rectangle2D bounds = shape.getBounds2D();
        if (direction == VERTICAL) {
            // For example, with bounds x=0, width 50 and interval 10, strips are filled at [10,20)
            // and [30,40); x=50 ends the loop, and Math.min trims a last strip that would reach
            // past the right edge.
            for (double x = bounds.getX() + intervalLength; x < bounds.getMaxX(); x += 2 * intervalLength) {
                g2d.fill(new Rectangle2D.Double(x, bounds.getY(), Math.min(intervalLength, bounds.getMaxX() - x), bounds.getHeight()));
            }
        } else {
            // 从底部开始分段, 与纵轴的刻度一致
            for (double y = bounds.getMaxY() - 2 * intervalLength; y > bounds.getY() - intervalLength; y -= 2 * intervalLength) {
                // For example, with bounds y=0, height 55 and interval 10, y takes the values 35,
                // 15 and -5; the last strip is clamped to top 0 with height -5+10-0=5, so it fills
                // 0..5.
                double top = Math.max(y, bounds.getY());
                g2d.fill(new Rectangle2D.Double(bounds.getX(), top, bounds.getWidth(), y + intervalLength - top));
            }
        }
        g2d.setClip(oldClip);
        g2d.setPaint(old);
    }

    public void drawWithGradientLine(Graphics g, Shape shape) {
        paint(g, shape);
    }

    public String getBackgroundType() {
        return "IntervalColorBackground";
    }

    public boolean equals(Object obj) {
        return obj instanceof IntervalColorBackground
                && ComparatorUtils.equals(((IntervalColorBackground) obj).color, color)
                && ((IntervalColorBackground) obj).direction == direction
                && ((IntervalColorBackground) obj).intervalLength == intervalLength;
    }

    public int hashCode() {
        return fixHashCode(0);
    }

    public int fixHashCode(int prime) {
        // intervalLength is left out of the hash; this stays consistent with equals, because equal
        // objects also agree on colour and direction.
        return prime ^ (color == null ? 0 : color.hashCode()) ^ direction;
    }
}
