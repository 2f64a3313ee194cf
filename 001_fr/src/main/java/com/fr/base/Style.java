/*
 * Describes how a cell looks and paints it. Instances change only through derive* methods, each of
 * which makes a shallow clone and sets one group of fields, so font, format, background and colour
 * objects are shared between derived styles. Static helpers paint a cell's background, border and
 * content with a given style and restore the Graphics2D state they change. Instance methods turn
 * the same fields into CSS class names and property maps for web output.
 */
package com.fr.base;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 单元格样式: 字体, 格式, 背景, 对齐, 文本控制, 边框, 内边距. 样式不可变, 修改用derive*得到新样式.
 * 对齐取SwingConstants的值(左2, 中0, 右4, 上1, 下3); 文本控制0自动换行, 1单行, 2单行显示不下时缩小字体,
 * 3单行显示不下时截断; 边框线型见GraphHelper.
 */
public class Style implements Serializable, Cloneable {

    public static final int LEFT = 2;
    public static final int CENTER = 0;
    public static final int RIGHT = 4;
    public static final int TOP = 1;
    public static final int BOTTOM = 3;

    public static final int TEXTSTYLE_WRAPTEXT = 0;
    public static final int TEXTSTYLE_SINGLELINE = 1;
    public static final int TEXTSTYLE_SINGLELINEADJUSTFONT = 2;
    public static final int TEXTSTYLE_MULTILINE = 3;

    private static final int DEFAULT_PADDING = 2;
    /**
     * Used by paintContent when the caller passes a resolution of zero or less.
     */
    private static final int DEFAULT_RESOLUTION = 72;

    /**
     * 默认样式
     */
    public static final Style DEFAULT_STYLE = new Style();

    /**
     * 四边都是黑色细线的样式
     */
    public static final Style BORDER_STYLE = DEFAULT_STYLE.deriveBorder(1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);

    /**
     * Starts as the default font, and deriveFRFont also maps null back to it, so derived styles
     * always keep a font.
     */
    private FRFont frFont = FRFont.getInstance();
    private Format format = null;
    private Background background = null;
    private int horizontalAlignment = LEFT;
    private int verticalAlignment = CENTER;
    private int textStyle = TEXTSTYLE_WRAPTEXT;
    /**
     * A value of 1 stacks the text one character per line in paintText; any other value draws it
     * horizontally.
     */
    private int verticalText = 0;
    private int textDirection = 0;
    private int rotation = 0;
    private int imageLayout = 1;
    private int lineSpacing = 0;
    private int paddingLeft = DEFAULT_PADDING;
    private int paddingRight = DEFAULT_PADDING;
    /**
     * Border fields hold GraphHelper line-style codes, with 0 meaning no line; pixel widths come
     * from GraphHelper.getLineStyleSize.
     */
    private int borderTop = 0;
    private Color borderTopColor = Color.BLACK;
    private int borderLeft = 0;
    private Color borderLeftColor = Color.BLACK;
    private int borderBottom = 0;
    private Color borderBottomColor = Color.BLACK;
    private int borderRight = 0;
    private Color borderRightColor = Color.BLACK;

    protected Style() {
    }

    /**
     * 默认样式
     *
     * @return 样式
     */
    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    /**
     * 默认样式换上字体
     *
     * @param frFont 字体
     * @return 样式
     */
    public static Style getInstance(FRFont frFont) {
        return DEFAULT_STYLE.deriveFRFont(frFont);
    }

    /**
     * 默认样式换上背景
     *
     * @param background 背景
     * @return 样式
     */
    public static Style getInstance(Background background) {
        return DEFAULT_STYLE.deriveBackground(background);
    }

    /**
     * Style is Cloneable, so Object.clone does not throw here; the exception is wrapped to keep
     * derive* free of checked exceptions.
     */
    private Style copy() {
        try {
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public Style deriveFRFont(FRFont frFont) {
        Style s = copy();
        // A null font is replaced with the default font, unlike the other derive methods, which
        // store null as given.
        s.frFont = frFont == null ? FRFont.getInstance() : frFont;
        return s;
    }

    public Format getFormat() {
        return format;
    }

    public Style deriveFormat(Format format) {
        Style s = copy();
        s.format = format;
        return s;
    }

    public Background getBackground() {
        return background;
    }

    public Style deriveBackground(Background background) {
        Style s = copy();
        s.background = background;
        return s;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public Style deriveHorizontalAlignment(int horizontalAlignment) {
        Style s = copy();
        s.horizontalAlignment = horizontalAlignment;
        return s;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public Style deriveVerticalAlignment(int verticalAlignment) {
        Style s = copy();
        s.verticalAlignment = verticalAlignment;
        return s;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public Style deriveTextStyle(int textStyle) {
        Style s = copy();
        s.textStyle = textStyle;
        return s;
    }

    /**
     * 是否竖排文字, 1为竖排
     *
     * @return 竖排标志
     */
    public int getVerticalText() {
        return verticalText;
    }

    public Style deriveVerticalText(int verticalText) {
        Style s = copy();
        s.verticalText = verticalText;
        return s;
    }

    /**
     * 竖排时的文字方向, 0从左到右, 1从右到左
     *
     * @return 方向
     */
    public int getTextDirection() {
        return textDirection;
    }

    public Style deriveTextDirection(int textDirection) {
        Style s = copy();
        s.textDirection = textDirection;
        return s;
    }

    /**
     * 文字旋转角度(度, 逆时针)
     *
     * @return 角度
     */
    public int getRotation() {
        return rotation;
    }

    public Style deriveRotation(int rotation) {
        Style s = copy();
        s.rotation = rotation;
        return s;
    }

    /**
     * 图片布局, 见GraphHelper
     *
     * @return 布局
     */
    public int getImageLayout() {
        return imageLayout;
    }

    public Style deriveImageLayout(int imageLayout) {
        Style s = copy();
        s.imageLayout = imageLayout;
        return s;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public Style deriveLineSpacing(int lineSpacing) {
        Style s = copy();
        s.lineSpacing = lineSpacing;
        return s;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public Style derivePadding(int paddingLeft, int paddingRight) {
        Style s = copy();
        s.paddingLeft = paddingLeft;
        s.paddingRight = paddingRight;
        return s;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public Color getBorderTopColor() {
        return borderTopColor;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public Color getBorderLeftColor() {
        return borderLeftColor;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public Color getBorderBottomColor() {
        return borderBottomColor;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public Color getBorderRightColor() {
        return borderRightColor;
    }

    public int getBorderTopWidth() {
        // Converts the stored line-style code to a pixel width.
        return GraphHelper.getLineStyleSize(borderTop);
    }

    public int getBorderLeftWidth() {
        return GraphHelper.getLineStyleSize(borderLeft);
    }

    public int getBorderBottomWidth() {
        return GraphHelper.getLineStyleSize(borderBottom);
    }

    public int getBorderRightWidth() {
        return GraphHelper.getLineStyleSize(borderRight);
    }

    /**
     * 换边框: 依次为上, 下, 左, 右的线型和颜色
     */
    public Style deriveBorder(int top, Color topColor, int bottom, Color bottomColor,
                              int left, Color leftColor, int right, Color rightColor) {
        // Parameters come as top, bottom, left, right, unlike the top, left, bottom, right order
        // used by painting and CSS output.
        Style s = copy();
        s.borderTop = top;
        s.borderTopColor = topColor;
        s.borderBottom = bottom;
        s.borderBottomColor = bottomColor;
        s.borderLeft = left;
        s.borderLeftColor = leftColor;
        s.borderRight = right;
        s.borderRightColor = rightColor;
        return s;
    }

    /**
     * 值按格式转为显示的文本, 没有格式或格式不适用时用值本身的文本
     *
     * @param value  值
     * @param format 格式
     * @return 文本
     */
    public static String valueToText(Object value, Format format) {
        if (value == null) {
            return "";
        }
        // Strings skip any format other than TextFormat, so "abc" with a number format stays
        // "abc", while 3.5 with a "0.00" decimal format becomes "3.50".
        if (format != null && !(value instanceof String && !(format instanceof TextFormat))) {
            try {
                return format.format(value);
            } catch (IllegalArgumentException e) {
                // 格式不适用, 如日期格式遇到文本
            }
        }
        if (value instanceof Date) {
            // Dates without a usable format fall back to year-month-day text.
            return new java.text.SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return Utils.objectToString(value);
    }

    /**
     * 单行缩小字体的样式, 文本显示不下时换成能放下的字号
     *
     * @param width      宽(像素)
     * @param height     高(像素)
     * @param text       文本
     * @param style      样式
     * @param resolution 分辨率
     * @return 样式
     */
    public static Style modCellStyleString(int width, int height, String text, Style style, int resolution) {
        // Only single-line adjust-font styles with non-empty text are resized; every other case
        // returns the same style object.
        if (style == null || style.getTextStyle() != TEXTSTYLE_SINGLELINEADJUSTFONT || text == null || text.length() == 0) {
            return style;
        }
        FRFont font = style.getFRFont();
        // The text must fit between the left and right padding and within the full cell height.
        int available = width - style.getPaddingLeft() - style.getPaddingRight();
        int size = font.getSize();
        // Steps the size down by one until both width and height fit, stopping at 1 even if the
        // text still does not fit; e.g. a size-12 font whose text first fits at 10 yields a style
        // with size 10.
        while (size > 1) {
            Font shown = font.applySize(size).applyResolutionNP(resolution);
            // Measured with GraphHelper's font metrics at the target resolution, as paintText will
            // draw it.
            FontMetrics fm = GraphHelper.getFontMetrics(shown);
            if (fm.stringWidth(text) <= available && fm.getHeight() <= height) {
                break;
            }
            size--;
        }
        // The original style is returned as is when no smaller size was needed.
        return size == font.getSize() ? style : style.deriveFRFont(font.applySize(size));
    }

    /**
     * 画背景
     */
    public static void paintBackground(Graphics2D g2d, Style style, int width, int height) {
        if (style != null && style.getBackground() != null) {
            style.getBackground().paint(g2d, new Rectangle2D.Double(0, 0, width, height));
        }
    }

    /**
     * 在paintRect里画背景, 只画clipRect内的部分
     */
    public static void paintBackground(Graphics2D g2d, Style style, Rectangle paintRect, Rectangle clipRect) {
        if (style == null || style.getBackground() == null) {
            return;
        }
        // The old clip is saved and restored because clip() only narrows the current clip.
        Shape oldClip = g2d.getClip();
        if (clipRect != null) {
            // clipRect is measured from the cell's corner
            g2d.clip(new Rectangle(paintRect.x + clipRect.x, paintRect.y + clipRect.y, clipRect.width, clipRect.height));
        }
        style.getBackground().paint(g2d, paintRect);
        g2d.setClip(oldClip);
    }

    /**
     * 画边框
     */
    public static void paintBorder(Graphics2D g2d, Style style, int width, int height) {
        // Delegates with no clip rectangle, so the whole border is drawn from the origin.
        paintBorder(g2d, style, new Rectangle(0, 0, width, height), null);
    }

    /**
     * 在paintRect的四边画边框, 只画clipRect内的部分
     */
    public static void paintBorder(Graphics2D g2d, Style style, Rectangle paintRect, Rectangle clipRect) {
        if (style == null) {
            return;
        }
        Shape oldClip = g2d.getClip();
        // Colour and clip are restored at the end, so each side's setColor does not carry over
        // into later painting.
        Color oldColor = g2d.getColor();
        if (clipRect != null) {
            // clipRect is measured from the cell's corner
            g2d.clip(new Rectangle(paintRect.x + clipRect.x, paintRect.y + clipRect.y, clipRect.width, clipRect.height));
        }
        double x = paintRect.getX();
        double y = paintRect.getY();
        double w = paintRect.getWidth();
        double h = paintRect.getHeight();
        // Sides with code 0 are skipped; lines run along the rectangle's edges, with the right and
        // bottom ones at x + w and y + h.
        if (style.getBorderTop() != 0) {
            g2d.setColor(style.getBorderTopColor());
            GraphHelper.drawLine(g2d, x, y, x + w, y, style.getBorderTop());
        }
        if (style.getBorderLeft() != 0) {
            g2d.setColor(style.getBorderLeftColor());
            GraphHelper.drawLine(g2d, x, y, x, y + h, style.getBorderLeft());
        }
        if (style.getBorderBottom() != 0) {
            g2d.setColor(style.getBorderBottomColor());
            GraphHelper.drawLine(g2d, x, y + h, x + w, y + h, style.getBorderBottom());
        }
        if (style.getBorderRight() != 0) {
            g2d.setColor(style.getBorderRightColor());
            GraphHelper.drawLine(g2d, x + w, y, x + w, y + h, style.getBorderRight());
        }
        g2d.setColor(oldColor);
        g2d.setClip(oldClip);
    }

    /**
     * 在paintRect里画值, 只画clipRect内的部分
     */
    public static void paintContent(Graphics2D g2d, Object value, int resolution, Style style, Rectangle paintRect, Rectangle clipRect) {
        Shape oldClip = g2d.getClip();
        if (clipRect != null) {
            // clipRect is measured from the cell's corner
            g2d.clip(new Rectangle(paintRect.x + clipRect.x, paintRect.y + clipRect.y, clipRect.width, clipRect.height));
        }
        // Translating lets the inner paintContent draw at (0, 0); the translation is undone
        // afterwards instead of being saved.
        g2d.translate(paintRect.getX(), paintRect.getY());
        paintContent(g2d, value, style, paintRect.width, paintRect.height, resolution);
        g2d.translate(-paintRect.getX(), -paintRect.getY());
        g2d.setClip(oldClip);
    }

    /**
     * 在(0, 0, width, height)里画值: 图片按图片布局, Painter自己画, 其它按格式转成文本后按对齐和文本控制画
     */
    public static void paintContent(Graphics2D g2d, Object value, Style style, int width, int height, int resolution) {
        // A null value draws nothing, and a null style falls back to DEFAULT_STYLE.
        if (value == null) {
            return;
        }
        if (style == null) {
            style = DEFAULT_STYLE;
        }
        // Images are laid out by GraphHelper with the image layout and both alignments; Painter
        // values draw themselves and get the whole cell size.
        if (value instanceof Image) {
            GraphHelper.paintImage(g2d, width, height, (Image) value, style.getImageLayout(),
                    style.getHorizontalAlignment(), style.getVerticalAlignment(), -1, -1);
            return;
        }
        if (value instanceof Painter) {
            ((Painter) value).paint(g2d, width, height, resolution, style);
            return;
        }
        String text = valueToText(value, style.getFormat());
        // Values that format to empty text skip font setup and drawing.
        if (text.length() == 0) {
            return;
        }
        paintText(g2d, text, style, width, height, resolution <= 0 ? DEFAULT_RESOLUTION : resolution);
    }

    private static void paintText(Graphics2D g2d, String text, Style style, int width, int height, int resolution) {
        // May return a copy with a smaller font for the adjust-font text style; padding, alignment
        // and rotation are still read from the original style, which differs only in the font.
        Style shownStyle = modCellStyleString(width, height, text, style, resolution);
        FRFont frFont = shownStyle.getFRFont();
        Font font = frFont.applyResolutionNP(resolution);
        Font oldFont = g2d.getFont();
        Color oldColor = g2d.getColor();
        Shape oldClip = g2d.getClip();
        AffineTransform oldTransform = g2d.getTransform();
        // Clipping to the cell keeps overlong single lines and oversized text inside it, and this
        // is what cuts off text in the non-wrapping styles.
        g2d.clipRect(0, 0, width, height);
        g2d.setFont(font);
        // A null foreground draws in black.
        g2d.setColor(frFont.getForeground() == null ? Color.BLACK : frFont.getForeground());
        FontMetrics fm = g2d.getFontMetrics(font);

        int left = style.getPaddingLeft();
        // Never below 1 pixel; e.g. width 100 with padding 2 and 2 gives 96.
        int available = Math.max(1, width - left - style.getPaddingRight());
        int boxWidth = available;
        int boxHeight = height;
        // Rotation turns the drawing about the cell centre, counter-clockwise on screen for
        // positive angles because rotate takes the negated angle; vertical text ignores rotation.
        if (style.getRotation() != 0 && style.getVerticalText() != 1) {
            g2d.translate(width / 2.0, height / 2.0);
            g2d.rotate(-Math.toRadians(style.getRotation()));
            g2d.translate(-width / 2.0, -height / 2.0);
        }
        List lines;
        if (style.getVerticalText() == 1) {
            lines = new ArrayList();
            for (int i = 0; i < text.length(); i++) {
                lines.add(String.valueOf(text.charAt(i)));
            }
        } else if (style.getTextStyle() == TEXTSTYLE_WRAPTEXT) {
            lines = wrap(text, fm, boxWidth);
        } else {
            // Single-line, adjust-font and the remaining text style all draw one line, with
            // newline characters turned into spaces; the clip truncates whatever does not fit.
            lines = new ArrayList();
            lines.add(text.replace('\n', ' '));
        }
        // Line spacing is added below every line, including the last, when the block height is
        // computed.
        int lineHeight = fm.getHeight() + style.getLineSpacing();
        int textHeight = lineHeight * lines.size();
        // Top starts at 0, bottom at boxHeight - textHeight, and anything else is centred; e.g.
        // height 20 with two 14-pixel lines gives (20 - 28) / 2 = -4, so text taller than the cell
        // overflows both edges and is clipped.
        int y = style.getVerticalAlignment() == TOP ? 0
                : style.getVerticalAlignment() == BOTTOM ? boxHeight - textHeight : (boxHeight - textHeight) / 2;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            int lineWidth = fm.stringWidth(line);
            // With 96 pixels available after a left padding of 2, a 40-pixel line starts at 2 + 28
            // = 30 when centred and at 2 + 56 = 58 when right aligned.
            int x = style.getHorizontalAlignment() == CENTER ? left + (boxWidth - lineWidth) / 2
                    : style.getHorizontalAlignment() == RIGHT ? left + boxWidth - lineWidth : left;
            // The baseline is the line's top plus the font ascent.
            int baseline = y + i * lineHeight + fm.getAscent();
            g2d.drawString(line, x, baseline);
            // The underline uses the possibly reduced font's underline style, sits one pixel below
            // the baseline and spans the measured line width.
            int underline = frFont.getUnderline();
            if (underline != 0) {
                GraphHelper.drawLine(g2d, x, baseline + 1, x + lineWidth, baseline + 1, underline);
            }
        }
        // The transform is restored before the clip because the saved clip was taken in the
        // original user space, and setClip reads it in the current one.
        g2d.setTransform(oldTransform);
        g2d.setClip(oldClip);
        g2d.setFont(oldFont);
        g2d.setColor(oldColor);
    }

    /**
     * 按宽度和换行符把文本拆成多行
     */
    private static List wrap(String text, FontMetrics fm, int width) {
        List lines = new ArrayList();
        // The -1 limit keeps trailing empty paragraphs, so "a\n" gives the lines "a" and "".
        String[] paragraphs = text.split("\r\n|\n|\r", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String para = paragraphs[p];
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < para.length(); i++) {
                char c = para.charAt(i);
                // Breaks between characters, not words. A character is always added to an empty
                // line, so every line holds at least one and the loop cannot stall; e.g. with room
                // for three characters "abcdefg" gives "abc", "def", "g".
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
     * 网页上内容的样式类名: 对齐(tal/tac/tar, vat/vam/vab)和内边距(pl*, pr*).
     * 没有指定水平对齐时数字靠右.
     *
     * @param value 单元格的值
     * @return 类名, 以空格分隔
     */
    public String getContentClsCss(Object value) {
        int h = horizontalAlignment;
        // Numbers with no format under the default left alignment are shown right aligned; e.g. a
        // Number in DEFAULT_STYLE gives "tar vam pl2 pr2".
        if (h == LEFT && value instanceof Number && format == null) {
            h = RIGHT;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(h == CENTER ? "tac" : h == RIGHT ? "tar" : "tal");
        sb.append(verticalAlignment == TOP ? " vat" : verticalAlignment == BOTTOM ? " vab" : " vam");
        sb.append(" pl").append(paddingLeft).append(" pr").append(paddingRight);
        return sb.toString();
    }

    /**
     * 网页上内容的css: 字体, 颜色, 对齐, 内边距, 换行
     *
     * @return css属性到值, 每次返回新的表
     */
    public Map getContentStyleCssMap() {
        // A LinkedHashMap keeps properties in insertion order, so CSS built from it comes out in a
        // stable order.
        Map css = new LinkedHashMap();
        if (frFont != null) {
            css.put("font-family", frFont.getName());
            // Font size is emitted in points, while paddings use pixels.
            css.put("font-size", frFont.getSize() + "pt");
            if (frFont.isBold()) {
                css.put("font-weight", "bold");
            }
            if (frFont.isItalic()) {
                css.put("font-style", "italic");
            }
            if (frFont.getUnderline() != 0) {
                css.put("text-decoration", "underline");
            }
            Color fg = frFont.getForeground();
            if (fg != null) {
                css.put("color", toHex(fg));
            }
        }
        css.put("text-align", horizontalAlignment == CENTER ? "center" : horizontalAlignment == RIGHT ? "right" : "left");
        css.put("vertical-align", verticalAlignment == TOP ? "top" : verticalAlignment == BOTTOM ? "bottom" : "middle");
        css.put("padding-left", paddingLeft + "px");
        css.put("padding-right", paddingRight + "px");
        // Every text style except wrap is rendered on one line with overflow hidden, matching the
        // single-line drawing in paintText.
        if (textStyle != TEXTSTYLE_WRAPTEXT) {
            css.put("white-space", "nowrap");
            css.put("overflow", "hidden");
        } else {
            css.put("word-wrap", "break-word");
        }
        return css;
    }

    /**
     * 网页上边框的样式类名: 有边框的边(bt, bl, bb, br)
     *
     * @return 类名, 以空格分隔
     */
    public String getBorderClsCss() {
        StringBuffer sb = new StringBuffer();
        appendCls(sb, borderTop, "bt");
        appendCls(sb, borderLeft, "bl");
        appendCls(sb, borderBottom, "bb");
        appendCls(sb, borderRight, "br");
        // Empty when no side has a border; classes follow the order top, left, bottom, right.
        return sb.toString();
    }

    private static void appendCls(StringBuffer sb, int line, String cls) {
        if (line != 0) {
            // A space is added only between classes, never at the start.
            sb.append(sb.length() == 0 ? "" : " ").append(cls);
        }
    }

    /**
     * 网页上边框的css
     *
     * @return css属性到值, 每次返回新的表
     */
    public Map getBorderStyleCssMap() {
        Map css = new LinkedHashMap();
        putBorder(css, "border-top", borderTop, borderTopColor);
        putBorder(css, "border-left", borderLeft, borderLeftColor);
        putBorder(css, "border-bottom", borderBottom, borderBottomColor);
        putBorder(css, "border-right", borderRight, borderRightColor);
        return css;
    }

    private static void putBorder(Map css, String name, int line, Color color) {
        if (line == 0) {
            return;
        }
        String type;
        // Line codes map to CSS styles: 3 and 8 to 13 are dashed, 4 and 7 dotted, 6 double, and
        // every other non-zero code solid.
        switch (line) {
            case 3:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                type = "dashed";
                break;
            case 4:
            case 7:
                type = "dotted";
                break;
            case 6:
                type = "double";
                break;
            default:
                type = "solid";
                break;
        }
        // E.g. a solid code that GraphHelper sizes as 1, in black, gives "1px solid #000000".
        css.put(name, GraphHelper.getLineStyleSize(line) + "px " + type + " " + toHex(color == null ? Color.BLACK : color));
    }

    private static String toHex(Color color) {
        // The alpha byte is masked off and the hex is zero-padded to six digits; e.g. pure blue
        // gives "ff" and then "#0000ff".
        String s = Integer.toHexString(color.getRGB() & 0xFFFFFF);
        while (s.length() < 6) {
            s = "0" + s;
        }
        return "#" + s;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Style)) {
            return false;
        }
        Style s = (Style) obj;
        // Every field takes part, with object fields compared through ComparatorUtils.
        return ComparatorUtils.equals(frFont, s.frFont)
                && ComparatorUtils.equals(format, s.format)
                && ComparatorUtils.equals(background, s.background)
                && horizontalAlignment == s.horizontalAlignment
                && verticalAlignment == s.verticalAlignment
                && textStyle == s.textStyle
                && verticalText == s.verticalText
                && textDirection == s.textDirection
                && rotation == s.rotation
                && imageLayout == s.imageLayout
                && lineSpacing == s.lineSpacing
                && paddingLeft == s.paddingLeft
                && paddingRight == s.paddingRight
                && borderTop == s.borderTop && ComparatorUtils.equals(borderTopColor, s.borderTopColor)
                && borderLeft == s.borderLeft && ComparatorUtils.equals(borderLeftColor, s.borderLeftColor)
                && borderBottom == s.borderBottom && ComparatorUtils.equals(borderBottomColor, s.borderBottomColor)
                && borderRight == s.borderRight && ComparatorUtils.equals(borderRightColor, s.borderRightColor);
    }

    public int hashCode() {
        // Uses only font, format, alignments, text style, rotation and border codes. All of these
        // are also compared in equals, so equal styles hash alike, while styles that differ only
        // in the other fields share hashes.
        int h = frFont == null ? 0 : frFont.hashCode();
        h = h * 31 + (format == null ? 0 : format.hashCode());
        h = h * 31 + horizontalAlignment * 7 + verticalAlignment;
        h = h * 31 + textStyle * 13 + rotation;
        h = h * 31 + borderTop + borderLeft * 3 + borderBottom * 5 + borderRight * 7;
        return h;
    }
}
