/*
 * Represents one legend entry: an optional line marker icon on the left followed by a text label,
 * drawn inside bounds that LegendGlyph assigns. prefferedSize supplies the measurement the legend
 * layout uses, and draw does nothing until bounds are set. When the label is wider than its
 * bounds, drawInCut chooses between clipping the full text to the bounds and shortening it with
 * "..." through getTextWhenNotEnoughWidth. Each drawing step restores the Graphics translation,
 * clip, font, paint and composite it changed, so items can be drawn one after another on the same
 * context.
 */
package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Locale;

/**
 * 包括整个图例的一个item。整个图例是由若干个item组成的。
 * 一个item由markerIcon和label组成。
 */

public class LegendItem implements Cloneable {
    private static final long serialVersionUID = -3537790025233710932L;

    /** label和markerIcon都存在时，它们之间的间隔值 */
    private static final double LABEL_MARKER_GAP = 4.0;

    /** 整个icon文本的矩形范围 */
    private Rectangle2D bounds;

    /** 条目显示的标题 */
    private String label;
    /** 绘制的icon样子 */
    private LineMarkerIcon lineMarkerIcon;

    /** 字体颜色，为空时使用字体的前景色 */
    private Color fontColor = null;

    /** 若条目被剪断绘制 */
    private transient boolean drawInCut = false;

    public LegendItem() {
    }

    public LegendItem(String label) {
        setLabel(label);
    }

    /**
     * 设置图例使用的markerIcon
     * @param lineMarkerIcon
     */
    public void setLineMarkerIcon(LineMarkerIcon lineMarkerIcon) {
        this.lineMarkerIcon = lineMarkerIcon;
    }

    /**
     * 设置条目label
     * @param label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 设置图例的尺寸
     * @param bounds 图例bounds
     */
    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * 设置图例的字体颜色
     * @param fontColor 字体颜色
     */
    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * 当Legend放下的东西都超过Legend自身的宽度的时候 进行剪切绘制
     * @param drawInCut 是否剪切绘制 true --- 剪切
     */
    public void setDrawInCut(boolean drawInCut) {
        this.drawInCut = drawInCut;
    }

    /**
     * 返回是否被剪切
     * @return 是否被剪切
     */
    public boolean isDrawInCut() {
        return this.drawInCut;
    }

    /**
     * 绘制图例条目
     * @param g
     * @param font4Label
     * @param resolution
     */
    public void draw(Graphics g, FRFont font4Label, int resolution) {
        // Items without bounds (never placed, or dropped by the legend) draw neither icon nor
        // label.
        if (bounds == null) {
            return;
        }

        final Graphics2D g2d = (Graphics2D) g;

        // drawIcon
        drawLineMarkerIcon(g2d, font4Label, resolution);

        // drawLabel
        drawLabel(g2d, font4Label, resolution);
    }

    private void drawLineMarkerIcon(Graphics2D g2d, FRFont font4Label, int resolution) {
        if (lineMarkerIcon != null) {
            // marker居左，垂直居中
            g2d.translate(bounds.getX(), bounds.getY());
            // The icon is a square sized to the font's display size and centred vertically. For
            // example, bounds height 20 and icon size 12 shift it down by 4.
            int iconSize = font4Label.getShowSize(resolution);
            g2d.translate(0, (bounds.getHeight() - iconSize) / 2);
            this.lineMarkerIcon.paint(g2d, iconSize);
            // The translations are undone in reverse order so later drawing uses the original
            // origin.
            g2d.translate(0, -(bounds.getHeight() - iconSize) / 2);

            g2d.translate(-bounds.getX(), -bounds.getY());
        }
    }

    private void drawLabel(Graphics2D g2d, FRFont font4Label, int resolution) {
        // An empty label draws no text, but the icon above has already been painted.
        if (StringUtils.isNotEmpty(label)) {

            Font oldFont = g2d.getFont();
            Paint oldPaint = g2d.getPaint();
            Composite oldComposite = g2d.getComposite();

            // Text is always drawn fully opaque, independent of any composite left on the
            // Graphics. The original composite is restored at the end.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

            if (fontColor != null) {
                g2d.setPaint(fontColor);
            } else {
                g2d.setPaint(font4Label.getForeground());
            }

            Font drawFont = null;
            if (ComparatorUtils.equals(Locale.ENGLISH, FRContext.getLocale())) {
                drawFont = FRFont.getInstance("Dialog", font4Label.getStyle(), font4Label.getSize());
            }
            drawFont = font4Label.applyResolutionNP(resolution);

            // Text is drawn with font4Label scaled to the resolution, the same font whose metrics
            // drive the vertical centring.
            g2d.setFont(drawFont);

            // The baseline is top + (bounds height - font height) / 2 + ascent. For example, y 10,
            // height 20, font height 14 and ascent 11 give 24.
            FontMetrics fm = GraphHelper.getFontMetrics(g2d.getFont());

            String drawString = label;
            // The preferred width already includes room for the icon and padding, so it is
            // compared directly with the bounds width.
            Dimension2D labelDim = prefferedSize(font4Label, resolution);// 用到时再算
            if (labelDim.getWidth() > bounds.getWidth()) {
                if (drawInCut) {
                    Shape oldClip = g2d.getClip();
                    // Cut mode keeps the whole string but clips drawing to the item bounds, so
                    // overflowing characters are simply not painted.
                    g2d.clip(bounds);
                    GraphHelper.drawString(g2d, drawString, bounds.getX() + font4Label.getShowSize(resolution) + LABEL_MARKER_GAP, bounds.getY()
                            + (bounds.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
                    g2d.setClip(oldClip);
                } else {
                    // The space for text is the bounds width minus the icon size and the gap
                    // between icon and label.
                    drawString = getTextWhenNotEnoughWidth(drawString, font4Label.applyResolutionNP(resolution),
                            bounds.getWidth() - font4Label.getShowSize(resolution) - LABEL_MARKER_GAP);
                    GraphHelper.drawString(g2d, drawString, bounds.getX() + font4Label.getShowSize(resolution) + LABEL_MARKER_GAP, bounds.getY()
                            + (bounds.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
                }
            } else {
                GraphHelper.drawString(g2d, drawString, bounds.getX() + font4Label.getShowSize(resolution) + LABEL_MARKER_GAP, bounds.getY()
                        + (bounds.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
            }

            g2d.setComposite(oldComposite);
            g2d.setPaint(oldPaint);
            g2d.setFont(oldFont);
        }
    }

    // 找到最合适的取出来的label并加上...
    private String getTextWhenNotEnoughWidth(String text, Font font, double preWidth) {
        // Keeps the longest prefix that, with "...", fits preWidth, adding one character at a
        // time. Widths come from getStringWidthWithFont, which pads every measurement, so the kept
        // prefix is shorter than a bare fit would allow.
        String empty = "...";
        if (StringUtils.isEmpty(text)) {
            return empty;
        }

        double pointDim = getStringWidthWithFont(empty, font);
        // If even "..." alone does not fit, it is returned anyway so the label still shows
        // something.
        if (pointDim > preWidth) {
            // 连点点点都放不下 直接返回
            return empty;
        }

        String result = "";

        for (int i = 0; i < text.length(); i++) {
            char tmp = text.charAt(i);
            double resultWidth = getStringWidthWithFont(result + tmp + empty, font);

            if (resultWidth > preWidth) {
                break;
            }

            result += tmp;
        }

        return result + empty;
    }

    // 字符串宽度，额外加上半个字号和4像素的空隙
    private int getStringWidthWithFont(String text, Font font) {
        // The 10x10 image exists only to supply a FontRenderContext for measurement and is
        // disposed in the finally block.
        final BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(10, 10, BufferedImage.TYPE_4BYTE_ABGR);
        final Graphics2D g2d = bufferedImage.createGraphics();
        try {
            g2d.setFont(font);
            // For example, font size 12 and a measured width of 50.7 give 50 + 6 + 4 = 60.
            return (int) GraphHelper.stringWidth(text, font, g2d.getFontRenderContext()) + font.getSize() / 2 + 4;
        } finally {
            g2d.dispose();
        }
    }

    /**
     * 计算Item的首选的Size
     * @param font4Label 字体
     * @param resolution 分辨率
     */
    public Dimension2D prefferedSize(FRFont font4Label, int resolution) {
        // The height is the font size, and the width adds that size again to the padded text width
        // to leave room for the square icon. For example, size 12 and a padded width of 60 give 72
        // x 12.
        Font font = GlyphUtils.getFont4StringInSystem(font4Label.applyResolutionNP(resolution), this.label);
        int height = font.getSize();
        int width = getStringWidthWithFont(this.label, font) + height;

        return new Dimension(width, height);
    }

    /**
     * 判断两个LegendItem是否相同
     * @param ob 比较的LegendItem
     */
    @Override
    public boolean equals(Object ob) {
        // Equality looks only at bounds and marker icon; label, fontColor and drawInCut are not
        // compared.
        return ob instanceof LegendItem
            && ComparatorUtils.equals(((LegendItem) ob).bounds, this.bounds)
            && ComparatorUtils.equals(((LegendItem) ob).lineMarkerIcon, this.lineMarkerIcon);
    }

    /**
     * 克隆方法
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds the copy through the constructor. Bounds and icon are cloned, label and color are
        // shared (both immutable types), and drawInCut starts false on the copy.
        LegendItem newItem = new LegendItem();

        if (this.bounds != null) {
            newItem.bounds = (Rectangle2D) this.bounds.clone();
        }

        if (this.lineMarkerIcon != null) {
            newItem.lineMarkerIcon = (LineMarkerIcon) this.lineMarkerIcon.clone();
        }

        if (this.label != null) {
            newItem.label = this.label;
        }

        if (this.fontColor != null) {
            newItem.fontColor = this.fontColor;
        }

        return newItem;
    }

    /**
     * JSONObject
     * @return tojsonObject
     * @throws JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();

        js.put("label", this.label);

        if (this.lineMarkerIcon != null) {
            js.put("lineMarkerIcon", this.lineMarkerIcon.toJSONObject());
        }

        if (this.fontColor != null) {
            // The color is written in its JavaScript form including alpha, and the key is absent
            // when no explicit color is set.
            js.put("fontColor", StableUtils.javaColor2JSColorWithAlpha(this.fontColor));
        }

        return js;
    }
}
