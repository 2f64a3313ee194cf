/*
 * Renders a cell value in a given Style onto a new transparent image, sized to the cell or to a
 * clipped window of it. Each method creates the image, paints through Style's static painters and
 * disposes of the graphics context before returning. The clipped variant paints the whole cell but
 * keeps only one rectangle, for a cell cut by a page break.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 把格子的值按样式画成图片.
 */
public final class CellUtils {
    private CellUtils() {
    }

    /**
     * 按样式画出值(不画背景), 图片大小 width x height.
     */
    public static Image value2Image(Object value, int resolution, Style style, int width, int height) {
        BufferedImage image = createImage(width, height);
        Graphics2D g2d = image.createGraphics();
        // Painting sizes are clamped to at least 1, matching the clamped image size from
        // createImage.
        Style.paintContent(g2d, value, style, Math.max(width, 1), Math.max(height, 1), resolution);
        g2d.dispose();
        return image;
    }

    /**
     * 画出被分页切开的格子在本页的部分: 按整个格子的大小(paint)画, 只取 clip 区域.
     */
    public static Image value2Image(Object value, int resolution, Style style, Rectangle paint, Rectangle clip) {
        BufferedImage image = createImage(clip.width, clip.height);
        Graphics2D g2d = image.createGraphics();
        // Shifting the origin puts the clip's top-left corner at the image's (0,0). For example,
        // with paint 100x60 and clip (0,40,100,20) the whole 100x60 cell is painted, but only its
        // rows 40 to 59 land in the 100x20 image.
        g2d.translate(-clip.x, -clip.y);
        Style.paintContent(g2d, value, style, Math.max(paint.width, 1), Math.max(paint.height, 1), resolution);
        g2d.dispose();
        return image;
    }

    /**
     * 画出背景和值.
     */
    public static Image value2ImageWithBackground(Object value, int resolution, Style style, int width, int height) {
        BufferedImage image = createImage(width, height);
        Graphics2D g2d = image.createGraphics();
        // The background is painted first so the content is drawn over it.
        Style.paintBackground(g2d, style, Math.max(width, 1), Math.max(height, 1));
        Style.paintContent(g2d, value, style, Math.max(width, 1), Math.max(height, 1), resolution);
        g2d.dispose();
        return image;
    }

    private static BufferedImage createImage(int width, int height) {
        // ARGB keeps unpainted pixels transparent. Sizes are clamped to 1 because BufferedImage
        // rejects zero or negative dimensions.
        return new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
    }
}
