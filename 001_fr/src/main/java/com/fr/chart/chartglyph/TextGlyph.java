/*
 * Draws a text string inside its bounds. draw translates the graphics to the bounds' top-left
 * corner, calls drawText and translates back, so drawText and getHorizontalLabelX work in
 * coordinates relative to the glyph. drawText normalises line breaks with GlyphUtils, splits on
 * AttrContents.RelineSeparation, and measures and draws each line. Lines stack downward, or sit
 * side by side when the text alignment is 1. draw itself paints no background; subclasses call
 * drawBackground and may override drawText and getHorizontalLabelX. Of the condition style hooks,
 * only alpha has an effect.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * 绘制文本的图形，可以是单独的文本，也可以是标题里面的文本
 */

public class TextGlyph extends RectangleGlyph implements StyleContactWithConditionCollection {
    private static final long serialVersionUID = 3174115473314167774L;
    protected String text;
    protected TextAttr textAttr;
    /**
     * getHorizontalLabelX reads this as 0 centred, 2 left and 4 right; any other value gives x 0,
     * the same as left.
     */
    protected int position = 0;//这个地方的text 现在要区分center left right

    public TextGlyph() {

    }

    public TextGlyph(String title, TextAttr textAttr) {
        this.text = title;
        this.textAttr = textAttr;
    }

    /**
     * 画textGlyph到Graphics上面去
     *
     * @param g          Graphics
     * @param resolution resolution
     */
    public void draw(Graphics g, int resolution) {

        // Without bounds nothing is drawn and the graphics is not translated.
        if (this.getBounds() == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;

        g2d.translate(this.getBounds().getX(), this.getBounds().getY());

        drawText(g2d, resolution);

        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
    }

    /**
     * 获取绘制的shape，这里使用getBounds
     *
     * @return bounds
     */
    public Shape getShape() {
        return getBounds();
    }

    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * 画背景
     *
     * @param g2d        Graphics2D
     * @param resolution resolution
     */
    protected void drawBackground(Graphics2D g2d, int resolution) {
        Paint oldPaint = g2d.getPaint();

        // The superclass draw paints the rectangle part of the glyph; the paint it leaves behind
        // is put back so later drawing is unaffected.
        super.draw(g2d, resolution);

        g2d.setPaint(oldPaint);
    }

    /**
     * 画文本
     *
     * @param g2d        Graphics2D
     * @param resolution resolution
     */
    protected void drawText(Graphics2D g2d, int resolution) {
        if (this.getBounds() != null) {
            Paint oldPaint = g2d.getPaint();
            Composite oldComposite = g2d.getComposite();

            // Forces a fully opaque composite so the text is not faded by any alpha set earlier;
            // the old composite and paint are restored at the end.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F));

            String relineNormalResult = GlyphUtils.changeAllReline2Normal(text);
            String[] al = relineNormalResult.split(AttrContents.RelineSeparation);
            for (int relineIndex = 0; relineIndex < al.length; relineIndex++) {
                Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(al[relineIndex], textAttr, resolution);
                double labelX = getHorizontalLabelX(getBounds(), dim);
                double labelY = dim.getHeight() * relineIndex;
                // 竖排文字时，各行横向排开
                if (textAttr != null && textAttr.getAlignText() == 1) {
                    labelX = dim.getWidth() * relineIndex;
                    labelY = 0;
                }

                Rectangle2D lineBounds = new Rectangle2D.Double(labelX, labelY, dim.getWidth(), dim.getHeight());
                GlyphUtils.drawStrings(g2d, al[relineIndex], this.textAttr, lineBounds, resolution);
            }
            g2d.setPaint(oldPaint);
            g2d.setComposite(oldComposite);

        }
    }

    protected double getHorizontalLabelX(Rectangle2D gapBounds, Dimension2D dim) {
        // Example: bounds width 200 and text width 80 give x 60 when centred, 0 when left and 120
        // when right.
        double labelX = 0;
        if (position == 0) {
            labelX = (gapBounds.getWidth() - dim.getWidth()) / 2;
        } else if (position == 2) {
            labelX = 0;
        } else if (position == 4) {
            labelX = gapBounds.getWidth() - dim.getWidth();
        }
        return labelX;
    }

    /**
     * 以原点为起点、与边界同大小的填充区域，圆角边界保持圆角.
     *
     * @return 填充区域
     */
    public Shape getOutline4Fill() {
        // Reads the bounds field directly to keep the corner arcs; the shape starts at the origin
        // because drawing happens after translating to the bounds' corner.
        if (bounds instanceof RoundRectangle2D) {
            RoundRectangle2D round = (RoundRectangle2D) bounds;
            return new RoundRectangle2D.Double(0, 0, this.getBounds().getWidth(), this.getBounds().getHeight(), round.getArcWidth(), round.getArcHeight());
        }
        return new Rectangle2D.Double(0, 0, this.getBounds().getWidth(), this.getBounds().getHeight());
    }

    /**
     * PreferredDimension
     *
     * @param resolution resolution
     * @return Dimension2D
     */
    public Dimension2D preferredDimension(int resolution) {
        // Measures the whole text with rotation taken into account, unlike drawText, which
        // measures each line without rotation.
        return GlyphUtils.calculateTextDimensionWithRotation(text, textAttr, resolution);
    }

    /**
     * 设置文本
     *
     * @param text 文本
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 返回文本
     *
     * @return String  文本
     */
    public String getText() {
        return text;
    }

    /**
     * 返回
     *
     * @return TextAttr
     */
    public TextAttr getTextAttr() {
        return textAttr;
    }

    /**
     * set TextAttr
     *
     * @param textAttr TextAttr
     */
    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    /**
     * 设置标题位置 position
     *
     * @param position 位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 返回标题位置
     *
     * @return position
     */
    public int getPosition() {
        return position;
    }

    public boolean equals(Object ob) {
        // Text and text attributes are compared null-tolerantly through ComparatorUtils; position
        // is not part of equality.
        return ob instanceof TextGlyph &&
                super.equals(ob) &&
                ComparatorUtils.equals(((TextGlyph) ob).text, text) &&
                ComparatorUtils.equals(((TextGlyph) ob).textAttr, textAttr);
    }

    public Object clone()
            throws CloneNotSupportedException {
        TextGlyph cloned = (TextGlyph) super.clone();
        // textAttr is cloned so the copy and the original do not share one mutable attribute
        // object.
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) this.textAttr.clone();
        }

        return cloned;
    }


    public JSONObject toJSONObject()
            throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("text", text);
        js.put("position", getPosition());
        if (textAttr != null) {
            js.put("textAttr", textAttr.toJSONObject());
        }
        return js;
    }

    /**
     * The line style, colour, contents, border and background hooks leave the glyph unchanged;
     * only changeStyleAttrAlpha does anything.
     */
    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
    }

    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        this.setAlpha(attrAlpha.getAlpha());
    }

    public void changeStyleAttrColor(AttrColor attrColor) {
    }

    public void changeStyleAttrContents(AttrContents attrContents) {
    }

    public void changeStyleAttrBorder(AttrBorder attrBorder) {
    }

    public void changeStyleAttrBackground(AttrBackground attrBackground) {
    }
}
