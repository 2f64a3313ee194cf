/*
 * Maps numeric line-style codes to pixel widths and dashed strokes, and draws lines and shape
 * outlines with them. Double lines are drawn as two offset 1px lines rather than one stroke.
 * Images are laid into a clipped area by a layout code and alignment, optionally shifted for
 * scrolling. Text helpers measure through a shared 1x1 ARGB image with fractional metrics, or
 * through a caller's FontRenderContext, and can size rotated text. The drawing helpers put back
 * the stroke, color or clip they change temporarily.
 */
package com.fr.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 画图的工具: 线型, 画线, 画图片, 量字符串.
 * 线型的编号与Excel的边框一致: 0无, 1细, 2中, 3虚线, 4点线, 5粗, 6双线, 7极细, 8中虚线,
 * 9点划线, 10中点划线, 11双点划线, 12中双点划线, 13斜点划线.
 * 图片布局: 0平铺, 1居中, 2拉伸, 3按比例缩放, 4原始大小(按对齐方式放置).
 */
public class GraphHelper {

    /**
     * Scratch image used only to get a Graphics2D for font metrics; each call creates and disposes
     * its own graphics on it.
     */
    private static final BufferedImage METRICS_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private GraphHelper() {
    }

    /**
     * 线型的宽度(像素)
     *
     * @param lineStyle 线型
     * @return 宽度, 无线时为0
     */
    public static int getLineStyleSize(int lineStyle) {
        // Styles 2, 8, 10, 12 and 13 are 2px, and 5 and 6 are 3px. Other codes from 1 to 13 are
        // 1px. Code 0 and any code outside 1 to 13 are 0.
        switch (lineStyle) {
            case 0:
                return 0;
            case 2:
            case 8:
            case 10:
            case 12:
            case 13:
                return 2;
            case 5:
            case 6:
                return 3;
            default:
                return lineStyle > 0 && lineStyle <= 13 ? 1 : 0;
        }
    }

    /**
     * 线型对应的画笔
     *
     * @param lineStyle 线型
     * @return 画笔
     */
    public static Stroke getStroke(int lineStyle) {
        // Width never drops below 1, so even style 0 or an unknown code yields a 1px stroke.
        float width = Math.max(1, getLineStyleSize(lineStyle));
        switch (lineStyle) {
            case 3:
            case 8:
                // Dash arrays give alternating on and off lengths: here 6 on and 3 off. Style 8
                // uses the same pattern at width 2.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{6f, 3f}, 0f);
            case 4:
            case 7:
                // 1 on and 2 off gives dots; style 7 shares this pattern at width 1.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{1f, 2f}, 0f);
            case 9:
            case 10:
            case 13:
                // Dash-dot pattern: 6 on, 2 off, 1 on, 2 off, at width 1 for style 9 and 2 for
                // styles 10 and 13.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{6f, 2f, 1f, 2f}, 0f);
            case 11:
            case 12:
                // Adds a second dot for the dash-dot-dot styles.
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{6f, 2f, 1f, 2f, 1f, 2f}, 0f);
            default:
                // Styles 1, 2, 5 and 6, style 0 and unknown codes get a solid stroke of their
                // width, so draw with style 6 gives a solid 3px line, not a double one.
                return new BasicStroke(width);
        }
    }

    /**
     * 设置画笔
     *
     * @param g2d    画布
     * @param stroke 画笔
     */
    public static void setStroke(Graphics2D g2d, BasicStroke stroke) {
        g2d.setStroke(stroke);
    }

    /**
     * 按线型画线, 双线画成两条细线
     */
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int lineStyle) {
        // Style 0 draws nothing.
        if (lineStyle == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        if (lineStyle == 6) {
            // A mostly horizontal line is offset one pixel up and down; otherwise, including exact
            // 45-degree lines, it is offset left and right. For example, (0,10) to (50,10) draws
            // 1px lines at y=9 and y=11.
            boolean horizontal = Math.abs(y2 - y1) < Math.abs(x2 - x1);
            double dx = horizontal ? 0 : 1;
            double dy = horizontal ? 1 : 0;
            draw(g2d, new Line2D.Double(x1 - dx, y1 - dy, x2 - dx, y2 - dy), 1);
            draw(g2d, new Line2D.Double(x1 + dx, y1 + dy, x2 + dx, y2 + dy), 1);
            return;
        }
        draw(g2d, new Line2D.Double(x1, y1, x2, y2), lineStyle);
    }

    /**
     * 按线型画形状的轮廓
     */
    public static void draw(Graphics g, Shape shape, int lineStyle) {
        if (lineStyle == 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Saves the caller's stroke and puts it back after drawing, so later drawing on the same
        // graphics is unaffected.
        Stroke old = g2d.getStroke();
        g2d.setStroke(getStroke(lineStyle));
        g2d.draw(shape);
        g2d.setStroke(old);
    }

    /**
     * 填充形状
     */
    public static void fill(Graphics g, Shape shape) {
        ((Graphics2D) g).fill(shape);
    }

    /**
     * 画字符串, 坐标为基线位置
     */
    public static void drawString(Graphics g, String str, double x, double y) {
        ((Graphics2D) g).drawString(str, (float) x, (float) y);
    }

    /**
     * 字体的度量
     *
     * @param font 字体
     * @return 度量
     */
    public static FontMetrics getFontMetrics(Font font) {
        Graphics2D g2d = METRICS_IMAGE.createGraphics();
        try {
            // Fractional metrics keep character advances from being rounded to whole pixels.
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            return g2d.getFontMetrics(font);
        } finally {
            g2d.dispose();
        }
    }

    /**
     * 字符串宽度
     */
    public static double stringWidth(String str, Font font, FontRenderContext frc) {
        // Null or empty strings measure 0 without consulting the font.
        if (str == null || str.length() == 0) {
            return 0;
        }
        return font.getStringBounds(str, frc).getWidth();
    }

    /**
     * 旋转后的字符串占的大小
     *
     * @param str      字符串
     * @param font     字体
     * @param rotation 旋转角度(度)
     * @param frc      渲染环境
     * @return 大小
     */
    public static Dimension2D stringDimensionWithRotation(String str, Font font, int rotation, FontRenderContext frc) {
        // Null is measured as the empty string.
        Rectangle2D bounds = font.getStringBounds(str == null ? "" : str, frc);
        double w = bounds.getWidth();
        double h = bounds.getHeight();
        double rad = Math.toRadians(rotation);
        // Absolute cos and sin give the bounding box of the rotated text. For example, 100x20 at
        // 90 degrees becomes 20x100, and at 45 degrees about 84.9x84.9.
        double cos = Math.abs(Math.cos(rad));
        double sin = Math.abs(Math.sin(rad));
        return new DoubleDimension2D(w * cos + h * sin, w * sin + h * cos);
    }

    /**
     * 按布局和对齐方式在width*height的区域里画图片
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int specifiedWidth, int specifiedHeight) {
        paintImage(g, width, height, image, layout, hAlign, vAlign, specifiedWidth, specifiedHeight, false);
    }

    /**
     * 按布局和对齐方式在width*height的区域里画图片
     *
     * @param isNotSupportARGB 画布不支持透明时先铺白底
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int specifiedWidth, int specifiedHeight, boolean isNotSupportARGB) {
        paintImageMoved(g, width, height, image, layout, hAlign, vAlign, specifiedWidth, specifiedHeight, 0, 0, isNotSupportARGB);
    }

    /**
     * 同paintImage, 图片再向左上移动moveWidth, moveHeight(滚动时用)
     */
    public static void paintImageMoved(Graphics g, int width, int height, Image image, int layout,
                                       int hAlign, int vAlign, int specifiedWidth, int specifiedHeight,
                                       int moveWidth, int moveHeight, boolean isNotSupportARGB) {
        // A null image leaves the area untouched, including the white backing.
        if (image == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Fills the whole area white before painting, for targets without transparency.
        if (isNotSupportARGB) {
            Color old = g2d.getColor();
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, width, height);
            g2d.setColor(old);
        }
        // Positive specified sizes override the image's own size. An unknown image size, reported
        // as non-positive, stops painting.
        int iw = specifiedWidth > 0 ? specifiedWidth : image.getWidth(null);
        int ih = specifiedHeight > 0 ? specifiedHeight : image.getHeight(null);
        if (iw <= 0 || ih <= 0) {
            return;
        }
        Shape oldClip = g2d.getClip();
        // Intersects the clip with the area so tiles and oversized images stay inside; the
        // caller's clip is restored after the switch.
        g2d.clipRect(0, 0, width, height);
        switch (layout) {
            case 0:
                // Tiling starts at minus the move modulo the tile size, so scrolling shifts the
                // tile grid. For example, iw=30 and moveWidth=40 starts at x=-10.
                for (int x = -moveWidth % iw; x < width; x += iw) {
                    for (int y = -moveHeight % ih; y < height; y += ih) {
                        g2d.drawImage(image, x, y, iw, ih, null);
                    }
                }
                break;
            case 1:
                // Centered at its own size with integer division, so a larger image is cropped
                // about equally on both sides.
                g2d.drawImage(image, (width - iw) / 2 - moveWidth, (height - ih) / 2 - moveHeight, iw, ih, null);
                break;
            case 2:
                // Stretched to fill the area exactly, ignoring the aspect ratio.
                g2d.drawImage(image, -moveWidth, -moveHeight, width, height, null);
                break;
            case 3:
                // Scales by the tighter ratio, keeping the aspect ratio. For example, 200x100 in
                // 100x100 gives scale 0.5 and is drawn 100x50 at y=25.
                double scale = Math.min((double) width / iw, (double) height / ih);
                int sw = (int) (iw * scale);
                int sh = (int) (ih * scale);
                g2d.drawImage(image, (width - sw) / 2 - moveWidth, (height - sh) / 2 - moveHeight, sw, sh, null);
                break;
            default:
                // Any other layout code places the image at its own size by alignment; alignment
                // values other than center or right/bottom fall back to left or top.
                int x = hAlign == Style.CENTER ? (width - iw) / 2 : hAlign == Style.RIGHT ? width - iw : 0;
                int y = vAlign == Style.CENTER ? (height - ih) / 2 : vAlign == Style.BOTTOM ? height - ih : 0;
                g2d.drawImage(image, x - moveWidth, y - moveHeight, iw, ih, null);
                break;
        }
        g2d.setClip(oldClip);
    }

    /**
     * 按样式的图片布局和对齐方式把图片画进width*height的新图里
     *
     * @param image  图片
     * @param width  宽
     * @param height 高
     * @param style  样式
     * @return 新图
     */
    public static BufferedImage createBufferedImageFromImageWithLayout(Image image, int width, int height, Style style) {
        // The buffer is at least 1x1 because BufferedImage rejects zero sizes, while painting
        // still uses the requested size.
        BufferedImage buffered = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = buffered.createGraphics();
        // Passing -1 as the sizes makes painting use the image's own dimensions.
        paintImage(g2d, width, height, image, style.getImageLayout(), style.getHorizontalAlignment(),
                style.getVerticalAlignment(), -1, -1);
        g2d.dispose();
        return buffered;
    }
}
