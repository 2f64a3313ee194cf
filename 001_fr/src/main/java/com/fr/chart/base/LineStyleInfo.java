/*
 * Describes how a chart line is drawn: its colour, its stroke style, an alpha, and optional shadow
 * and outer-glow effects. Condition attributes replace the colour, alpha or style through the
 * changeStyle methods, and the border, background and contents changes are ignored. The same five
 * parts are read and written as XML, compared in equals, deep-copied in clone, and written to
 * JSON, with a null part skipped each time.
 */
package com.fr.chart.base;

import com.fr.base.GraphHelper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * 线条的样式: 颜色, 线型, 透明度, 以及阴影和边缘发光效果.
 * 条件属性可以改变其颜色, 线型和透明度.
 */
public class LineStyleInfo implements XMLable, StyleContactWithConditionCollection {

    private static final long serialVersionUID = 8915064924093826214L;
    /**
     * The element name that writeXML opens for this object.
     */
    public static final String XML_TAG = "LineStyleInfo";

    private AttrColor attrLineColor = new AttrColor(Color.black);
    private AttrLineStyle attrLineStyle = new AttrLineStyle();
    private AttrAlpha seriesAttrAlpha = new AttrAlpha();
    /**
     * Shadow and outerLight start as null, which means the effect is not drawn.
     */
    private Shadow shadow;
    private OuterLight outerLight;

    public LineStyleInfo() {
    }

    public void setAttrLineColor(AttrColor attrLineColor) {
        this.attrLineColor = attrLineColor;
    }

    public AttrColor getAttrLineColor() {
        return attrLineColor;
    }

    public void setAttrLineStyle(AttrLineStyle attrLineStyle) {
        this.attrLineStyle = attrLineStyle;
    }

    public AttrLineStyle getAttrLineStyle() {
        return attrLineStyle;
    }

    public void setSeriesAttrAlpha(AttrAlpha seriesAttrAlpha) {
        this.seriesAttrAlpha = seriesAttrAlpha;
    }

    public AttrAlpha getSeriesAttrAlpha() {
        return seriesAttrAlpha;
    }

    public void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    public Shadow getShadow() {
        return shadow;
    }

    public void setOuterLight(OuterLight outerLight) {
        this.outerLight = outerLight;
    }

    public OuterLight getOuterLight() {
        return outerLight;
    }

    /**
     * 按样式画线: 先画边缘发光和阴影, 再画线本身.
     * 没有颜色或线型为0时不画.
     *
     * @param g    画布
     * @param path 线条路径
     */
    public void paint(Graphics g, GeneralPath path) {
        // A line style value of 0 stands for no line here, so nothing is drawn, including the
        // shadow and glow.
        if (path == null || attrLineColor == null || attrLineColor.getSeriesColor() == null
                || attrLineStyle == null || attrLineStyle.getLineStyle() == 0) {
            return;
        }
        // The cast requires that callers pass a Graphics2D.
        Graphics2D g2d = (Graphics2D) g;
        Stroke stroke = GraphHelper.getStroke(attrLineStyle.getLineStyle());
        // The glow and shadow are drawn first, with the same stroke, so the line itself sits on
        // top of them.
        if (outerLight != null) {
            outerLight.paint(g2d, path, stroke);
        }
        if (shadow != null) {
            shadow.paint(g2d, path, stroke);
        }
        // The caller's composite, paint and stroke are saved here and restored after drawing, so
        // the graphics context is left as it was.
        Composite oldComposite = g2d.getComposite();
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        // The alpha is set after the effects are painted, so it applies only to the line itself
        // and not to the shadow or glow.
        if (seriesAttrAlpha != null) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, seriesAttrAlpha.getAlpha()));
        }
        g2d.setPaint(attrLineColor.getSeriesColor());
        g2d.setStroke(stroke);
        g2d.draw(path);
        g2d.setStroke(oldStroke);
        g2d.setPaint(oldPaint);
        g2d.setComposite(oldComposite);
    }

    public void changeStyleAttrColor(AttrColor attrColor) {
        // The condition's object is stored by reference, not copied, so later changes to it also
        // affect this style.
        this.attrLineColor = attrColor;
    }

    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    /**
     * 线条没有边框, 边框条件不起作用
     */
    public void changeStyleAttrBorder(AttrBorder attrBorder) {
    }

    /**
     * 线条没有背景, 背景条件不起作用
     */
    public void changeStyleAttrBackground(AttrBackground attrBackground) {
    }

    /**
     * 线条没有标签, 标签条件不起作用
     */
    public void changeStyleAttrContents(AttrContents attrContents) {
    }

    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
        this.attrLineStyle = attrLineStyle;
    }

    public void readXML(XMLableReader reader) {
        // The reader calls this once for each child element. Each known tag fills a fresh object
        // that replaces the current part, and unknown tags are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (AttrColor.XML_TAG.equals(tagName)) {
                attrLineColor = (AttrColor) reader.readXMLObject(new AttrColor());
            } else if (AttrLineStyle.XML_TAG.equals(tagName)) {
                attrLineStyle = (AttrLineStyle) reader.readXMLObject(new AttrLineStyle());
            } else if (AttrAlpha.XML_TAG.equals(tagName)) {
                seriesAttrAlpha = (AttrAlpha) reader.readXMLObject(new AttrAlpha());
            } else if (Shadow.XML_TAG.equals(tagName)) {
                shadow = (Shadow) reader.readXMLObject(new Shadow());
            } else if (OuterLight.XML_TAG.equals(tagName)) {
                outerLight = (OuterLight) reader.readXMLObject(new OuterLight());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Null parts write nothing. Only the elements present are written between the opening tag
        // and end.
        writer.startTAG(XML_TAG);
        if (attrLineColor != null) {
            attrLineColor.writeXML(writer);
        }
        if (attrLineStyle != null) {
            attrLineStyle.writeXML(writer);
        }
        if (seriesAttrAlpha != null) {
            seriesAttrAlpha.writeXML(writer);
        }
        if (shadow != null) {
            shadow.writerXML(writer);
        }
        if (outerLight != null) {
            outerLight.writerXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        // Every part is compared through ComparatorUtils.equals, which the code relies on to
        // compare parts that may be null.
        return ob instanceof LineStyleInfo
                && ComparatorUtils.equals(((LineStyleInfo) ob).attrLineColor, attrLineColor)
                && ComparatorUtils.equals(((LineStyleInfo) ob).attrLineStyle, attrLineStyle)
                && ComparatorUtils.equals(((LineStyleInfo) ob).seriesAttrAlpha, seriesAttrAlpha)
                && ComparatorUtils.equals(((LineStyleInfo) ob).shadow, shadow)
                && ComparatorUtils.equals(((LineStyleInfo) ob).outerLight, outerLight);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the references, so each non-null part is cloned as well. This
        // keeps changes to a part of the copy from reaching the original.
        LineStyleInfo cloned = (LineStyleInfo) super.clone();
        if (attrLineColor != null) {
            cloned.attrLineColor = (AttrColor) attrLineColor.clone();
        }
        if (attrLineStyle != null) {
            cloned.attrLineStyle = (AttrLineStyle) attrLineStyle.clone();
        }
        if (seriesAttrAlpha != null) {
            cloned.seriesAttrAlpha = (AttrAlpha) seriesAttrAlpha.clone();
        }
        if (shadow != null) {
            cloned.shadow = (Shadow) shadow.clone();
        }
        if (outerLight != null) {
            cloned.outerLight = (OuterLight) outerLight.clone();
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        // A key is left out when its part is null, so the front end has to treat a missing key as
        // that part being absent.
        JSONObject js = new JSONObject();
        if (attrLineColor != null) {
            js.put("attrLineColor", attrLineColor.toJSONObject());
        }
        if (attrLineStyle != null) {
            js.put("attrLineStyle", attrLineStyle.toJSONObject());
        }
        if (seriesAttrAlpha != null) {
            js.put("seriesAttrAlpha", seriesAttrAlpha.toJSONObject());
        }
        if (shadow != null) {
            js.put("shadow", shadow.toJSONObject());
        }
        if (outerLight != null) {
            js.put("outerLight", outerLight.toJSONObject());
        }
        return js;
    }
}
