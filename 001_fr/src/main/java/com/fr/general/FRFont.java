/*
 * Instances come from the static getInstance methods, one of which returns a shared default font,
 * and from the applyXXX copies. Each copy is rebuilt through the private constructor with one
 * attribute replaced. The resolution helpers rescale the point size from 72 per inch, and equals
 * and hashCode extend Font's with the extra attributes.
 */
package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Font;

/**
 * 报表用的字体: 在java字体(名字, 样式, 磅数)之外还有颜色, 下划线, 删除线, 阴影, 上标和下标.
 * 字体对象不可改, applyXXX返回新的字体.
 */
public class FRFont extends Font {

    /**
     * 缺省字体的名字和磅数
     */
    private static final String DEFAULT_NAME = "SimSun";
    private static final float DEFAULT_SIZE = 9f;
    /**
     * Java fonts take one point as one pixel at 72 dpi, which is the base for both resolution
     * conversions.
     */
    private static final int PT_PER_INCH = 72;

    /**
     * Returned by getInstance() and by getInstance(Font) for null. Sharing it works because no
     * method changes a font after construction.
     */
    private static final FRFont DEFAULT_FONT = new FRFont(DEFAULT_NAME, Font.PLAIN, DEFAULT_SIZE, Color.black, 0, false, false, false, false);

    private final Color foreground;
    private final int underline;
    private final boolean strikethrough;
    private final boolean shadow;
    private final boolean superscript;
    private final boolean subscript;

    private FRFont(String name, int style, float size, Color foreground, int underline,
                   boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
        // Font keeps an int size, so the float is rounded for it. Setting the protected size and
        // pointSize fields afterwards keeps the exact float: 10.5 has size 11, but getSize2D
        // returns 10.5.
        super(name, style, Math.round(size));
        this.size = Math.round(size);
        this.pointSize = size;
        this.foreground = foreground;
        this.underline = underline;
        this.strikethrough = strikethrough;
        this.shadow = shadow;
        this.superscript = superscript;
        this.subscript = subscript;
    }

    /**
     * 缺省字体: 宋体, 普通, 9磅, 黑色
     */
    public static FRFont getInstance() {
        return DEFAULT_FONT;
    }

    public static FRFont getInstance(String name, int style, float size) {
        return new FRFont(name, style, size, Color.black, 0, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline,
                                     boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
        return new FRFont(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    /**
     * 由java字体得到, 已经是FRFont时原样返回, null时为缺省字体
     */
    public static FRFont getInstance(Font font) {
        if (font == null) {
            return DEFAULT_FONT;
        }
        if (font instanceof FRFont) {
            return (FRFont) font;
        }
        // A plain Font contributes only its name, style and float size. Color becomes black, the
        // decorations are off, and any other Font attributes are dropped.
        return getInstance(font.getName(), font.getStyle(), font.getSize2D());
    }

    public Color getForeground() {
        return foreground;
    }

    /**
     * 下划线的线型, 0为没有
     */
    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public boolean isSubscript() {
        return subscript;
    }

    public FRFont applyName(String name) {
        // Every apply method passes getSize2D, the exact float, so chains of copies do not drift
        // through rounding.
        return new FRFont(name, getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyStyle(int style) {
        return new FRFont(getName(), style, getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applySize(float size) {
        return new FRFont(getName(), getStyle(), size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyForeground(Color foreground) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyUnderline(int underline) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyStrikethrough(boolean strikethrough) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyShadow(boolean shadow) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applySuperscript(boolean superscript) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applySubscript(boolean subscript) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    /**
     * 在指定分辨率下画图用的字体: 磅数换成该分辨率下的像素数(java字体按72dpi)
     */
    public FRFont applyResolutionNP(int resolution) {
        // The float size is scaled without rounding, so 9 pt becomes 12 at 96 dpi and 18 at 144
        // dpi.
        return applySize(getSize2D() * resolution / PT_PER_INCH);
    }

    /**
     * 在指定分辨率下显示的像素大小
     */
    public int getShowSize(int resolution) {
        // The same scaling is rounded to whole pixels: 10.5 pt is 14 at 96 dpi, and 17.5 at 120
        // dpi rounds to 18.
        return Math.round(getSize2D() * resolution / PT_PER_INCH);
    }

    /**
     * 网页上用的描述: 名字, 样式, 磅数和颜色
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("fontName", getName()).put("style", getStyle()).put("size", getSize2D());
        // The color key is left out when the foreground is null.
        if (foreground != null) {
            jo.put("color", StableUtils.javaColorToCSSColor(foreground));
        }
        return jo;
    }

    public boolean equals(Object obj) {
        // Font.equals checks the base font first. The extra attributes are then compared, and a
        // null foreground matches only another null.
        if (!(obj instanceof FRFont) || !super.equals(obj)) {
            return false;
        }
        FRFont f = (FRFont) obj;
        return ComparatorUtils.equals(foreground, f.foreground) && underline == f.underline
                && strikethrough == f.strikethrough && shadow == f.shadow
                && superscript == f.superscript && subscript == f.subscript;
    }

    public int hashCode() {
        // Only foreground and underline are mixed into Font's hash. Leaving out the boolean
        // decorations still agrees with equals, because equal fonts share them.
        return super.hashCode() ^ (foreground == null ? 0 : foreground.hashCode()) ^ underline;
    }
}
