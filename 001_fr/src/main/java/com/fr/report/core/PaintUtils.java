/*
 * Renders cell and float-element content. Painters and HTML text are drawn into images or onto a
 * Graphics2D, and plain text is wrapped to a width either to count its lines or to keep only the
 * lines visible in a clip. Line counting and clipping both use wrapLines, so they agree on where
 * text breaks. The drawing methods that set a clip or translation put it back before returning.
 */
package com.fr.report.core;

import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.report.cell.FloatElement;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * 把格子和悬浮元素的内容(文字, html, 图表等)画成图片或网页标签.
 */
public final class PaintUtils {
    private PaintUtils() {
    }

    /**
     * 把 painter 按给定大小画成图片, 放进标签.
     */
    public static void paintTag(Painter painter, Repository repo, int width, int height, Style style, Tag tag) {
        if (painter == null) {
            return;
        }
        // BufferedImage needs positive dimensions, so the image is at least 1x1, while the painter
        // and the tag still get the requested width and height.
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        // A null style is replaced with DEFAULT_STYLE, so the painter always receives a style.
        painter.paint(g2d, width, height, repo.getResolution(), style == null ? Style.DEFAULT_STYLE : style);
        g2d.dispose();
        tag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(image, new Dimension(width, height), repo));
    }

    /**
     * 用 Swing 的 html 显示把 html 文字画成图片, 图片大小是区域的大小.
     */
    public static BufferedImage createHTMLContentBufferedImage(String html, Rectangle rect, int x, int y) {
        BufferedImage image = new BufferedImage(Math.max(rect.width, 1), Math.max(rect.height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        JLabel label = htmlLabel(html, rect.width, rect.height);
        // The offset shifts the label inside an image that stays rect-sized, so content pushed
        // past the image edge is cut off.
        g2d.translate(x, y);
        label.paint(g2d);
        g2d.dispose();
        return image;
    }

    /**
     * 在 paint 区域中画 html 文字, 只画 clip 区域中的部分.
     */
    public static void paintHTMLContent(Graphics2D g2d, String html, int resolution, Style style, Rectangle paint, Rectangle clip) {
        Shape oldClip = g2d.getClip();
        if (clip != null) {
            // The clip is applied before translating, so it is in the same coordinates as paint,
            // unlike in paintFloatElement. It is intersected with any existing clip, and that clip
            // is put back at the end.
            g2d.clip(clip);
        }
        g2d.translate(paint.x, paint.y);
        JLabel label = htmlLabel(html, paint.width, paint.height);
        if (style != null && style.getFRFont() != null) {
            label.setFont(style.getFRFont().applyResolutionNP(resolution));
        }
        label.paint(g2d);
        g2d.translate(-paint.x, -paint.y);
        g2d.setClip(oldClip);
    }

    private static JLabel htmlLabel(String html, int width, int height) {
        // Text that does not already start with "<html", ignoring case and leading spaces, is
        // wrapped so that JLabel renders it as HTML.
        String text = html.trim().toLowerCase().startsWith("<html") ? html : "<html>" + html + "</html>";
        JLabel label = new JLabel(text);
        // Top alignment makes the first line start at the area's top edge, matching how
        // clipBlockValue counts lines down from the top.
        label.setVerticalAlignment(SwingConstants.TOP);
        label.setSize(Math.max(width, 1), Math.max(height, 1));
        return label;
    }

    /**
     * 按列宽折行后的行数. html 文字按一行算.
     */
    public static int getLineTextCount(String text, Style style, Font font, int width, boolean isHTML) {
        if (StringUtils.isEmpty(text)) {
            return 0;
        }
        if (isHTML) {
            return 1;
        }
        // The usable width is the given width minus left and right padding.
        return wrapLines(text, GraphHelper.getFontMetrics(font), width - style.getPaddingLeft() - style.getPaddingRight()).size();
    }

    private static List wrapLines(String text, FontMetrics fm, int width) {
        List lines = new ArrayList();
        // The -1 limit keeps trailing empty strings, so "a\n" gives two lines, the second one
        // empty.
        String[] paragraphs = text.split("\n", -1);
        for (int i = 0; i < paragraphs.length; i++) {
            String paragraph = paragraphs[i];
            // A paragraph is kept whole when the width is zero or negative, or when the paragraph
            // fits.
            if (width <= 0 || fm.stringWidth(paragraph) <= width) {
                lines.add(paragraph);
                continue;
            }
            StringBuffer line = new StringBuffer();
            for (int k = 0; k < paragraph.length(); k++) {
                char c = paragraph.charAt(k);
                // Breaks happen per character, not per word. A line always takes at least one
                // character even if that character alone is too wide, so the loop always advances.
                // If three characters fit, "abcdefg" becomes "abc", "def" and "g".
                if (line.length() > 0 && fm.stringWidth(line.toString() + c) > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(c);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * 格子被分页切开时, 文字只留在 clip 区域(相对 paint 区域)中能看到的行.
     */
    public static String clipBlockValue(String text, Style style, Rectangle paint, Rectangle clip, int resolution) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        Font font = style.getFRFont().applyResolutionNP(resolution);
        FontMetrics fm = GraphHelper.getFontMetrics(font);
        // Line height is the font height plus the style's line spacing, using the
        // resolution-adjusted font.
        int lineHeight = fm.getHeight() + style.getLineSpacing();
        List lines = wrapLines(text, fm, paint.width - style.getPaddingLeft() - style.getPaddingRight());
        int first = Math.max(0, (int) Math.floor((double) clip.y / lineHeight));
        int last = Math.min(lines.size(), (clip.y + clip.height) / lineHeight);
        StringBuffer sb = new StringBuffer();
        for (int i = first; i < last; i++) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    /**
     * 文字按行切开, 其它的值(图片等)不切.
     */
    public static Object clipBlockValue(Object value, Style style, Rectangle paint, Rectangle clip, int resolution) {
        // Only String values are cut into lines; any other value is returned unchanged.
        if (value instanceof String) {
            return clipBlockValue((String) value, style, paint, clip, resolution);
        }
        return value;
    }

    /**
     * 画悬浮元素(背景和内容), 只画 clip 区域中的部分.
     */
    public static void paintFloatElement(Graphics2D g2d, FloatElement floatElement, Rectangle paint, Rectangle clip, int resolution) {
        Shape oldClip = g2d.getClip();
        g2d.translate(paint.x, paint.y);
        // clip 从悬浮元素的左上角量起
        if (clip != null) {
            g2d.clip(clip);
        }
        paintFloatElement(g2d, floatElement, paint.width, paint.height, resolution);
        g2d.translate(-paint.x, -paint.y);
        g2d.setClip(oldClip);
    }

    public static void paintFloatElement(Graphics2D g2d, FloatElement floatElement, int width, int height, int resolution) {
        Style style = floatElement.getStyle();
        // The background is painted before the content so the content stays on top.
        Style.paintBackground(g2d, style, width, height);
        Style.paintContent(g2d, floatElement.getValue(), style, width, height, resolution);
    }
}
