/*
 * Fills or strokes a shape with an 8x8 two-colour tile. The tile is built from a rule chosen by
 * patternIndex. createPaint builds a fresh tile on each paint or drawWithGradientLine call from
 * isForeground, so changes to the fields take effect on the next draw. JSON and XML carry the
 * index and both colours, and a colour is left out of either form when it is null.
 * readAdditionalAttr replaces a missing colour with the same default the fields start with.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * 图案背景: 用前景色在背景色上画8x8的图案. 图案编号0到7依次为: 稀疏点, 中等点, 密集点,
 * 横线, 竖线, 斜线, 反斜线, 网格.
 */
public class PatternBackground extends AbstractBackground {

    /**
     * The tile edge length in pixels; each pattern rule is laid out to repeat cleanly within it.
     */
    private static final int SIZE = 8;
    private static final int PATTERN_COUNT = 8;

    private int patternIndex = 0;
    private Color foreground = Color.black;
    private Color background = Color.white;

    public PatternBackground() {
    }

    public PatternBackground(int patternIndex, Color foreground, Color background) {
        this.patternIndex = patternIndex;
        this.foreground = foreground;
        this.background = background;
    }

    public int getPatternIndex() {
        return patternIndex;
    }

    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    /**
     * 图案第(x, y)个点是否用前景色
     */
    private boolean isForeground(int x, int y) {
        // Taking the absolute value and then the remainder maps any int index to a case from 0 to
        // 7; for example, -3 and 11 both select case 3.
        switch (Math.abs(patternIndex) % PATTERN_COUNT) {
            case 0:
                // In an 8x8 tile this sets only (0,0), (0,4), (4,0) and (4,4), which gives 4 dots.
                return x % 4 == 0 && y % 4 == 0;
            case 1:
                // This keeps every second row and shifts the dots by 2 on each kept row, for
                // example (0,0), (4,0), (2,2), (6,2), which gives 8 dots per tile.
                return (x + y) % 4 == 0 && y % 2 == 0;
            case 2:
                // A checkerboard, which gives 32 of the 64 pixels.
                return (x + y) % 2 == 0;
            case 3:
                return y % 4 == 0;
            case 4:
                return x % 4 == 0;
            case 5:
                return (x + y) % 4 == 0;
            case 6:
                // Adding SIZE keeps the operand non-negative for every x and y in 0..7, so the
                // remainder is never negative; for example, x=0, y=7 gives 1.
                return (x - y + SIZE) % 4 == 0;
            default:
                // Every index that is not 0 to 6 lands here and draws rows 0 and 4 together with
                // columns 0 and 4.
                return x % 4 == 0 || y % 4 == 0;
        }
    }

    private Paint createPaint() {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                Color c = isForeground(x, y) ? foreground : background;
                // A null colour becomes 0, which is a fully transparent pixel, so the surface
                // underneath shows through.
                image.setRGB(x, y, c == null ? 0 : c.getRGB());
            }
        }
        // The anchor rectangle starts at user-space (0,0), so the tiles line up with the Graphics
        // origin rather than with the corner of the shape.
        return new TexturePaint(image, new Rectangle(0, 0, SIZE, SIZE));
    }

    public void paint(Graphics g, Shape shape) {
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(createPaint());
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    public void drawWithGradientLine(Graphics g, Shape shape) {
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(createPaint());
        // Unlike paint, this strokes the outline with the tile paint, using whatever Stroke is
        // currently set on the Graphics.
        g2d.draw(shape);
        g2d.setPaint(old);
    }

    public String getBackgroundType() {
        return "PatternBackground";
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("patternIndex", patternIndex);
        if (foreground != null) {
            js.put("foreground", StableUtils.javaColor2JSColorWithAlpha(foreground));
        }
        if (background != null) {
            js.put("background", StableUtils.javaColor2JSColorWithAlpha(background));
        }
        return js;
    }

    public Background readAdditionalAttr(XMLableReader reader) {
        this.patternIndex = reader.getAttrAsInt("patternIndex", 0);
        // A colour missing from the XML (written that way when it was null) comes back as black or
        // white, not as null.
        this.foreground = reader.getAttrAsColor("foreground", Color.black);
        this.background = reader.getAttrAsColor("background", Color.white);
        return this;
    }

    public void writeAdditionalAttr(XMLPrintWriter writer) {
        // The name attribute records the background type next to the pattern fields.
        writer.attr("name", "PatternBackground").attr("patternIndex", patternIndex);
        if (foreground != null) {
            writer.attr("foreground", foreground.getRGB());
        }
        if (background != null) {
            writer.attr("background", background.getRGB());
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof PatternBackground && ((PatternBackground) obj).patternIndex == patternIndex
                && ComparatorUtils.equals(((PatternBackground) obj).foreground, foreground)
                && ComparatorUtils.equals(((PatternBackground) obj).background, background);
    }

    public int hashCode() {
        return fixHashCode(0);
    }

    public int fixHashCode(int prime) {
        return prime ^ patternIndex ^ (foreground == null ? 0 : foreground.hashCode())
                ^ (background == null ? 0 : background.hashCode());
    }
}
