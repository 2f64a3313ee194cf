/*
 * Chart title text with a GAP margin on every side, wrapped to the width it has.
 * preferredDimension wraps the text to the chart width less both gaps, measures it, adds the gaps,
 * and caps the width at the chart width and the height at a fifth of the chart height. draw paints
 * the background, clips off the bottom gap, and calls drawText. drawText wraps again to the width
 * inside the gaps and stacks lines from y = GAP, with each line shifted right by GAP.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * 图表标题，四周留有间隙，文字超出宽度时自动换行
 */

public class TitleGlyph extends TextGlyph {
    /**
     * Margin kept on each side of the title text, added twice to each dimension.
     */
    public static final double GAP = 4;
    private static final long serialVersionUID = 3091140904198337958L;
    private static final double MAX_TITLE_HEIGHT_PERCENT = 0.2;

    public TitleGlyph(String text4Glyph, TextAttr textAttr) {
        super(text4Glyph, textAttr);

    }

    public TitleGlyph() {

    }


    public Dimension2D preferredDimension(int resolution, double chartWidth, double chartHeight) {
        //标题宽度不能超过图表宽度，标题高度不能超过图表高度的20%
        String titleText = dealStringAutoWrap(text, textAttr, resolution, chartWidth - 2 * GAP);
        Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(titleText, textAttr, resolution);
        // Example: chart 500 by 300 and text measuring 120 by 18 give 128 by 26; the height cap is
        // 60.
        return new DoubleDimension2D(Math.min(dim.getWidth() + 2 * GAP, chartWidth), Math.min(dim.getHeight() + 2 * GAP, chartHeight * MAX_TITLE_HEIGHT_PERCENT));
    }

    public void draw(Graphics g, int resolution) {

        if (this.getBounds() == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Shape oldClip = g2d.getClip();
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());

        drawBackground(g2d, resolution);

        //绘制标题的时候，要加个clip。
        g2d.clip(new Rectangle2D.Double(0, 0, this.getBounds().getWidth(), this.getBounds().getHeight() - GAP));
        drawText(g2d, resolution);
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());

        g2d.setClip(oldClip);
    }

    protected void drawText(Graphics2D g2d, int resolution) {
        // Null when the bounds are under 2 * GAP in width or height, and then nothing is drawn.
        // Only its width is used, because the graphics is already translated.
        Rectangle2D gapBounds = getTextBoundsWithOutGap(getBounds());
        if (gapBounds != null) {
            //按可用宽度自动换行。
            String titleText = dealStringAutoWrap(text, textAttr, resolution, gapBounds.getWidth());
            String relineNormalResult = GlyphUtils.changeAllReline2Normal(titleText);
            String[] al = relineNormalResult.split(AttrContents.RelineSeparation);
            for (int relineIndex = 0; relineIndex < al.length; relineIndex++) {
                Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(al[relineIndex], textAttr, resolution);
                // Centring uses the inner width and then adds GAP: inner width 192 and a line of
                // 80 give (192 - 80) / 2 + 4 = 60.
                double labelX = getHorizontalLabelX(gapBounds, dim);
                double labelY = GAP + dim.getHeight() * relineIndex;

                Rectangle2D lineBounds = new Rectangle2D.Double(labelX, labelY, dim.getWidth(), dim.getHeight());
                GlyphUtils.drawStrings(g2d, al[relineIndex], this.textAttr, lineBounds, resolution);
            }
        }
    }

    /**
     * 超过最大宽度时插入换行，反斜杠处不换行。
     *
     * @param labelString 字符
     * @param textAttr    TextAttr
     * @param resolution  分辨率
     * @param maxWidth    最大宽度
     * @return 换行后的字符串
     */
    private String dealStringAutoWrap(String labelString, TextAttr textAttr, int resolution, double maxWidth) {
        StringBuffer splitString = new StringBuffer();
        StringBuffer tmpString = new StringBuffer();
        int length = labelString.length();
        // Adds one character at a time and measures the line so far. When it is wider than
        // maxWidth, all but the last character goes out followed by "\n", and the last character
        // starts the next line. With 10-wide characters and a limit of 30, "abcd" becomes
        // "abc\nd". A backslash that overflows stays on the current line, and the break waits for
        // the next character that overflows.
        for (int i = 0; i < length; i++) {
            char letter = labelString.charAt(i);
            tmpString.append(letter);
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(tmpString.toString(), textAttr, resolution);
            if (dim.getWidth() > maxWidth && letter != '\\') {
                splitString.append(tmpString.substring(0, tmpString.length() - 1) + "\n");
                tmpString.delete(0, tmpString.length() - 1);
            }
        }
        splitString.append(tmpString);
        return splitString.toString();
    }

    protected double getHorizontalLabelX(Rectangle2D gapBounds, Dimension2D dim) {
        return super.getHorizontalLabelX(gapBounds, dim) + GAP;
    }

    private Rectangle2D getTextBoundsWithOutGap(Rectangle2D bounds) {
        if (notEnoughBounds4Text(bounds)) {
            return null;
        }
        return new Rectangle2D.Double(bounds.getX() + GAP, bounds.getY() + GAP, bounds.getWidth() - 2 * GAP, bounds.getHeight() - 2 * GAP);
    }

    private boolean notEnoughBounds4Text(Rectangle2D bounds) {
        // Magnitudes are compared, so a negative width or height counts by its size against the 8
        // the two gaps need.
        return bounds == null || Math.abs(bounds.getWidth()) < Math.abs(GAP) * 2 || Math.abs(bounds.getHeight()) < Math.abs(GAP) * 2;
    }

    public JSONObject toJSONObject()
            throws JSONException {
        JSONObject js = super.toJSONObject();
        // Writes the fixed margin so the JSON side can use the same gap.
        js.put("boundsGap", GAP);
        return js;
    }
}
