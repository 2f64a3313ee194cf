/*
 * Paints a drop shadow of a shape by drawing a copy shifted right and down in a translucent color,
 * and saves color, alpha and offset to XML and JSON. paint works on the caller's Graphics2D and
 * restores its composite, paint and stroke when done, so later drawing is unaffected. readXML
 * reads the "Attr" child that writerXML produces, with the same defaults as the fields, so a round
 * trip gives an equal object, except that a null color is omitted on write and read back as gray.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * 阴影效果: 把形状向右下偏移后用半透明的颜色画出
 */
public class Shadow implements XMLable {

    private static final long serialVersionUID = -2652950407040766530L;
    public static final String XML_TAG = "Shadow";

    private Color shadowColor = Color.gray;
    /**
     * Used as the AlphaComposite alpha in paint, so it has to lie between 0 and 1 or paint throws
     * IllegalArgumentException.
     */
    private float shadowAlpha = 0.5f;
    private int shadowSize = 2;

    public Shadow() {
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    /**
     * 阴影偏移的距离(像素)
     */
    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    /**
     * 画出线条的阴影
     *
     * @param g2d    画布
     * @param line   线条
     * @param stroke 线条的画笔
     */
    public void paint(Graphics2D g2d, Shape line, Stroke stroke) {
        Composite oldComposite = g2d.getComposite();
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, shadowAlpha));
        g2d.setPaint(shadowColor);
        // Unlike the halo in OuterLight, the shadow reuses the caller's stroke unchanged, whatever
        // its class, and only falls back to a 1-pixel BasicStroke when none is given.
        g2d.setStroke(stroke == null ? new BasicStroke(1) : stroke);
        // Java2D's y axis grows downward, so with shadowSize 2 a point at (10, 10) is drawn at
        // (12, 12), below and to the right; a negative size moves the shadow up and left instead.
        g2d.draw(AffineTransform.getTranslateInstance(shadowSize, shadowSize).createTransformedShape(line));
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
        g2d.setComposite(oldComposite);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            shadowColor = reader.getAttrAsColor("color", Color.gray);
            shadowAlpha = reader.getAttrAsFloat("alpha", 0.5f);
            shadowSize = reader.getAttrAsInt("size", 2);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writerXML(writer);
    }

    /**
     * 写出XML
     *
     * @param writer XML写出器
     */
    public void writerXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr");
        if (shadowColor != null) {
            writer.attr("color", shadowColor.getRGB());
        }
        writer.attr("alpha", shadowAlpha).attr("size", shadowSize).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof Shadow
                && ComparatorUtils.equals(((Shadow) ob).shadowColor, shadowColor)
                && ((Shadow) ob).shadowAlpha == shadowAlpha
                && ((Shadow) ob).shadowSize == shadowSize;
    }

    /**
     * A shallow copy suffices because Color is immutable and the other fields are primitives.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        if (shadowColor != null) {
            js.put("shadowColor", StableUtils.javaColor2JSColorWithAlpha(shadowColor));
        }
        js.put("shadowAlpha", shadowAlpha);
        js.put("shadowSize", shadowSize);
        return js;
    }
}
