/*
 * Measures and draws chart label text according to a TextAttr. The TextAttr is first turned into a
 * Style: the font, vertical flag and zero padding come from createStyleNoRotationFormTextAttr, and
 * createStyleFromTextAttr adds the rotation. Both drawing and measuring first turn the escaped
 * sequence backslash-n into the line separator and then split lines on it. Vertical text is
 * handled one character at a time. Characters above 127, except the ellipsis, stand upright; all
 * others are turned 90 degrees. getFont4StringInSystem swaps in a fallback font when the requested
 * font cannot show every character.
 */
package com.fr.chart.base;

import com.fr.base.BaseUtils;
import com.fr.base.DoubleDimension2D;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.CoreConstants;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 绘制Series相关的一些绘制方法
 */
public abstract class GlyphUtils {

    private static final double PIE_ANGLE = 180;

    /**
     * 按文字属性在区域内绘制字符串
     *
     * @param g                绘图对象
     * @param strings          字符数据
     * @param attr             文字属性
     * @param rect             绘图区域框
     * @param reportResolution 分辨率
     */
    public static void drawStrings(Graphics g, String strings, TextAttr attr, Rectangle2D rect, int reportResolution) {
        // A null rectangle or an empty string draws nothing.
        if (rect == null || StringUtils.isEmpty(strings)) {
            return;
        }
        Style s = createStyleFromTextAttr(attr);
        drawStringWithStyle(g, rect, strings, s, reportResolution);
    }

    //draw String by style
    private static void drawStringWithStyle(Graphics g, Rectangle2D rect, String strings, Style s, int reportResolution) {
        Graphics2D g2d = (Graphics2D) g;
        // Drawing happens with the rectangle's corner as origin. The matching translate at the end
        // undoes this so later drawing is not shifted.
        g2d.translate(rect.getX(), rect.getY());
        String normalText = changeAllReline2Normal(strings);
        String[] relines = normalText.split(AttrContents.RelineSeparation);
        for (int i = 0; i < relines.length; i++) {
            // In vertical mode each line goes through drawStringWhenVertical; otherwise BaseUtils
            // draws the text within the rectangle size using the style, which includes its
            // rotation.
            if (s.getVerticalText() == 1) {
                drawStringWhenVertical(g2d, relines[i], s, rect.getHeight(), reportResolution);
            } else {
                BaseUtils.drawStringStyleInRotation(g2d, (int) rect.getWidth(), (int) rect.getHeight(), strings, s, reportResolution);
            }
        }
        g2d.translate(-rect.getX(), -rect.getY());
    }

    //垂直的时候输出字符串
    private static void drawStringWhenVertical(Graphics2D g2d, String str, Style s, double rectHeight, int reportResolution) {
        Font oldFont = g2d.getFont();
        Paint oldPaint = g2d.getPaint();
        FRFont frFont = s.getFRFont();
        g2d.setPaint(frFont.getForeground());
        Font font = getFont4StringInSystem(frFont.applyResolutionNP(reportResolution), str);
        g2d.setFont(font);
        // The first baseline sits at 0.8 of the font size, so a 10-point font starts at y = 8.
        double y = font.getSize() * 0.8;
        for (int t = 0; t < str.length(); t++) {
            char letter = str.charAt(t);
            String tmp = String.valueOf(str.charAt(t));
            Rectangle2D dim = font.getStringBounds(tmp, CoreConstants.DEFAULT_FRC);
            // Characters above 127 other than the ellipsis stand upright, centred on half the font
            // size, and move y down by their height.
            if ((letter > 127) && (letter != '…')) {
                g2d.drawString(tmp, (float) (frFont.getSize() / 2 - dim.getWidth() / 2), (float) y);
                y += dim.getHeight();
            } else {
                // When the first character is a narrow one, the start is reset to the full font
                // size, so the shift y minus size below begins at 0.
                if (t == 0) {
                    y = font.getSize();
                }
                // After turning by 90 degrees, the x argument runs down the column. The glyph is
                // drawn at y minus size, and the turn is undone before the next character.
                g2d.rotate(Math.toRadians(90));
                g2d.drawString(tmp, (float) (y - font.getSize()), 0);
                g2d.rotate(Math.toRadians(-90));
                y += dim.getWidth();
            }
        }
        g2d.setPaint(oldPaint);
        g2d.setFont(oldFont);
    }

    private static Style createStyleNoRotationFormTextAttr(TextAttr attr) {
        if (attr == null) {
            attr = new TextAttr();
        }
        Style s;

        /*
         *将标签的文字属性的各方向间距设置为0
         */
        if (attr.getFRFont() != null) {
            s = Style.getInstance(attr.getFRFont());
        } else {
            s = Style.getInstance();
        }
        s = s.deriveVerticalText(attr.getAlignText());
        // Padding is set to zero so that label text fills its box with no inner spacing.
        s = s.derivePadding(0, 0);//间距设置为0
        return s;
    }

    // 从fr/chart/base/TextAttr 中获取一个Style.
    private static Style createStyleFromTextAttr(TextAttr attr) {
        if (attr == null) {
            attr = new TextAttr();
        }
        // The rotation is applied on top of the unrotated style; measuring uses calDimWithRotation
        // for the same effect on size.
        Style s = createStyleNoRotationFormTextAttr(attr);
        s = s.deriveRotation(attr.getRotation());
        return s;
    }

    /**
     * 计算从属性attr中获的字符串的文字框.
     *
     * @param str  字符串.
     * @param attr 属性.
     * @return 返回文字框.
     */
    public static Dimension2D calculateTextDimensionWithRotation(String str, TextAttr attr, int reportResolution) {
        Dimension2D textDim = calculateTextDimensionWithNoRotation(str, attr, reportResolution);
        return calDimWithRotation(textDim, attr);
    }

    /**
     * 旋转后文字框变化,计算将来的画文字位置的矩形大小
     *
     * @param dim  旋转前的矩形
     * @param attr 包含旋转信息的TextAttr的
     * @return 旋转后的矩形
     */
    private static Dimension2D calDimWithRotation(Dimension2D dim, TextAttr attr) {
        // No attribute or rotation 0 returns the input unchanged.
        if (attr == null || attr.getRotation() == 0) {
            return dim;
        }
        int rotation = attr.getRotation();
        // PIE_ANGLE converts degrees to radians.
        double angle = rotation * Math.PI / PIE_ANGLE;
        // This is the bounding box of the turned rectangle. For 40x10 at 90 degrees it gives width
        // 10 and height 40; at 45 degrees both come to about 0.707 times 50, which is 35.4.
        double width = Math.abs(Math.cos(angle) * dim.getWidth()) + Math.abs(Math.sin(angle) * dim.getHeight());
        double height = Math.abs(Math.cos(angle) * dim.getHeight()) + Math.abs(Math.sin(angle) * dim.getWidth());
        return new DoubleDimension2D(width, height);
    }

    /**
     * 计算从属性attr中获的字符串的文字框. 此时的TextAttr中不包含rotation.
     *
     * @param str  字符串.
     * @param attr 属性.
     * @return 文字框.
     */
    public static Dimension2D calculateTextDimensionWithNoRotation(String str, TextAttr attr, int reportResolution) {
        // An empty or null string measures as 0 by 0.
        if (StringUtils.isEmpty(str)) {
            return new Dimension(0, 0);
        }
        if (attr == null) {
            attr = new TextAttr();
        }
        FRFont frfont = attr.getFRFont();
        if (frfont == null) {
            frfont = FRFont.getInstance();
        }
        Font font = getFont4StringInSystem(frfont.applyResolutionNP(reportResolution), str);

        double width = 0;
        double height = 0;
        Rectangle2D dim;
        // In vertical mode the width is the widest character and the height is the sum of all
        // characters. Upright characters add their height; turned ones add their width and use
        // their height as width.
        if (attr.getAlignText() == 1) {
            for (int i = 0; i < str.length(); i++) {
                char letter = str.charAt(i);
                String t = String.valueOf(letter);
                dim = font.getStringBounds(t, CoreConstants.DEFAULT_FRC);
                if ((letter > 127) && (letter != '…')) {
                    width = Math.max(width, dim.getWidth());
                    height += dim.getHeight();
                } else {
                    width = Math.max(width, dim.getHeight());
                    height += dim.getWidth();
                }
            }
        } else {
            // The small image only supplies a FontRenderContext for measuring widths; it is
            // disposed after the loop.
            BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(10, 10, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g2d = bufferedImage.createGraphics();
            FontRenderContext frc = g2d.getFontRenderContext();
            String normalText = changeAllReline2Normal(str);
            String[] relines = normalText.split(AttrContents.RelineSeparation);
            for (int i = 0; i < relines.length; i++) {
                Dimension2D dim1 = GraphHelper.stringDimensionWithRotation(relines[i], font, 0, CoreConstants.DEFAULT_FRC);
                width = Math.max(width, GraphHelper.stringWidth(relines[i], font, frc));
                height += dim1.getHeight();
            }
            g2d.dispose();
        }
        return new DoubleDimension2D(width, height);
    }

    // 根据string按照font的style和size取得在中文系统下可以显示String的font，避免不会中文情况
    public static Font getFont4StringInSystem(Font font, String string) {
        // The fallback keeps the style and size of the requested font. An empty string returns the
        // requested font.
        String default_Font_Name = Inter.getLocText("Song_TypeFace");
        Font default_Show_Font = FRFont.getInstance(default_Font_Name, font.getStyle(), font.getSize());
        int clen = string.length();
        for (int ci = 0; ci < clen; ci++) {
            // A single character the font cannot show is enough to switch the whole string to the
            // fallback.
            if (!font.canDisplay(string.charAt(ci))) { // 不能显示string字符串中的字符
                return default_Show_Font;
            }
        }
        return font;
    }

    /**
     * text中的所有换行都换成正常的换行.
     *
     * @param text 字符串.
     * @return text中的所有换行都换成正常的换行.
     */
    public static String changeAllReline2Normal(String text) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        StringBuffer normalString = new StringBuffer();
        for (int charIndex = 0; charIndex < text.length(); charIndex++) {
            // Only the backslash and n pair is replaced, and charIndex skips the n. A backslash at
            // the very end, or one followed by another character, is copied as it is. A null or
            // empty input is returned unchanged.
            if ((text.charAt(charIndex) == '\\') && (charIndex + 1 < text.length()) && (text.charAt(charIndex + 1) == 'n')) {
                charIndex++;
                normalString.append(AttrContents.RelineSeparation);
            } else {
                normalString.append(text.charAt(charIndex));
            }
        }
        return Utils.objectToString(normalString);
    }
}
