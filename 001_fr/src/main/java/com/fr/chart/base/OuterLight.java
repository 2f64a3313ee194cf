/*
 * Draws a translucent halo around a line by stroking the same shape again with a wider,
 * round-capped pen in a chosen color and alpha, and saves those three settings to XML and JSON.
 * paint works on the caller's Graphics2D and puts its composite, paint and stroke back afterwards,
 * so the caller's later drawing is not tinted by the halo. readXML reads the "Attr" child that
 * writerXML emits, with the same fallbacks as the field defaults, so a written object reads back
 * equal, except that a null color is left out on write and comes back gray.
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

/**
 * 边缘发光效果: 用加宽的半透明画笔沿线条画一圈光晕
 */
public class OuterLight implements XMLable {

    private static final long serialVersionUID = 4472283003870545115L;
    public static final String XML_TAG = "OuterLight";

    private Color outerColor = Color.gray;
    /**
     * Passed to AlphaComposite.getInstance in paint, which rejects values outside 0 to 1 with an
     * IllegalArgumentException.
     */
    private float outerAlpha = 0.5f;
    private int outSize = 2;

    public OuterLight() {
    }

    public void setOuterColor(Color outerColor) {
        this.outerColor = outerColor;
    }

    public Color getOuterColor() {
        return outerColor;
    }

    public void setOuterAlpha(float outerAlpha) {
        this.outerAlpha = outerAlpha;
    }

    public float getOuterAlpha() {
        return outerAlpha;
    }

    /**
     * 光晕的宽度(像素)
     */
    public void setOutSize(int outSize) {
        this.outSize = outSize;
    }

    public int getOutSize() {
        return outSize;
    }

    /**
     * 画出线条的光晕
     *
     * @param g2d    画布
     * @param line   线条
     * @param stroke 线条的画笔
     */
    public void paint(Graphics2D g2d, Shape line, Stroke stroke) {
        Composite oldComposite = g2d.getComposite();
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, outerAlpha));
        g2d.setPaint(outerColor);
        // A stroke that is not a BasicStroke, including null, has no readable width, so the halo
        // is sized as if the line were 1 pixel wide.
        float width = stroke instanceof BasicStroke ? ((BasicStroke) stroke).getLineWidth() : 1;
        // The wider pen is centered on the same path, so for a 3-pixel line and outSize 2 the
        // 5-pixel halo shows 1 pixel beyond each side; round caps and joins keep the glow smooth
        // at line ends and corners.
        g2d.setStroke(new BasicStroke(width + outSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.draw(line);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
        g2d.setComposite(oldComposite);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            outerColor = reader.getAttrAsColor("color", Color.gray);
            outerAlpha = reader.getAttrAsFloat("alpha", 0.5f);
            outSize = reader.getAttrAsInt("size", 2);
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
        if (outerColor != null) {
            writer.attr("color", outerColor.getRGB());
        }
        writer.attr("alpha", outerAlpha).attr("size", outSize).end();
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof OuterLight
                && ComparatorUtils.equals(((OuterLight) ob).outerColor, outerColor)
                && ((OuterLight) ob).outerAlpha == outerAlpha
                && ((OuterLight) ob).outSize == outSize;
    }

    /**
     * A shallow copy is complete here because Color is immutable and the other two fields are
     * primitives.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        if (outerColor != null) {
            js.put("outerColor", StableUtils.javaColor2JSColorWithAlpha(outerColor));
        }
        js.put("outerAlpha", outerAlpha);
        js.put("outSize", outSize);
        return js;
    }
}
