/*
 * Holds the fill colour, border and transparency used to paint one chart series, and moves them
 * between memory, XML and JSON. paint reads all three attribute objects to fill and outline a
 * shape. readXML accepts two layouts: a flat Attr element whose values are written into the
 * existing objects, and separate AttrAlpha, AttrBorder and AttrColor children that replace them.
 * writeXML only produces the second layout. clone, equals and toJSONObject each work member by
 * member over the same three objects.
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
import java.awt.Shape;
import java.awt.Stroke;

/**
 * 定义的style中属性可改变的系列具体属性信息
 */
public class ColorInfo implements XMLable, StyleContactWithConditionCollection {
    private static final long serialVersionUID = -2219673427793792660L;
    public final static String XML_TAG = "ColorInfo";//标签
    /**
     * The three members start as fresh objects. paint and the Attr branch of readXML dereference
     * them without checks, so they must not be null when those run, even though the setters accept
     * null.
     */
    private AttrAlpha seriesAttrAlpha = new AttrAlpha();
    private AttrBorder seriesAttrBorder = new AttrBorder();
    private AttrColor seriesAttrColor = new AttrColor();

    public ColorInfo() {
    }

    /**
     * 设置系列填充信息
     */
    public void setSeriesAttrColor(AttrColor attrColor) {
        this.seriesAttrColor = attrColor;
    }

    /**
     * 获取系列填充信息
     */
    public AttrColor getSeriesAttrColor() {
        return seriesAttrColor;
    }

    /**
     * 设置系列边框信息
     */
    public void setSeriesAttrBorder(AttrBorder attrBorder) {
        this.seriesAttrBorder = attrBorder;
    }

    /**
     * 获取系列边框信息
     */
    public AttrBorder getSeriesAttrBorder() {
        return seriesAttrBorder;
    }

    /**
     * 设置系列透明信息
     */
    public void setSeriesAttrAlpha(AttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    /**
     * 获取系列透明信息
     */
    public AttrAlpha getSeriesAttrAlpha() {
        return seriesAttrAlpha;
    }

    /**
     * 样式在条件属性列表中是否可改变改变AttrColor
     */
    public void changeStyleAttrColor(AttrColor attrColor) {
        // Has the same effect as setSeriesAttrColor. The change methods are how condition
        // attribute collections push an attribute into this style.
        this.seriesAttrColor = attrColor;
    }

    /**
     * 样式在条件属性列表中是否可改变改变AttrAlpha
     */
    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    /**
     * 样式在条件属性列表中是否可改变改变AttrBorder
     */
    public void changeStyleAttrBorder(AttrBorder attrBorder) {
        this.seriesAttrBorder = attrBorder;
    }

    /**
     * 样式在条件属性列表中是否可改变改变AttrContents
     */
    public void changeStyleAttrContents(AttrContents attrContents) {
    }

    /**
     * Does nothing, as does changeStyleAttrContents and changeStyleAttrBackground. ColorInfo has
     * no line-style, contents or background state to change.
     */
    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {

    }

    public void changeStyleAttrBackground(AttrBackground attrBackground) {

    }

    /**
     * 绘制ChartColor
     */
    public void paint(Graphics g, Shape shape) {
        // A null shape draws nothing and leaves the Graphics untouched.
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;

        // The composite and paint are saved so that both can be put back at the end; otherwise
        // this series' alpha and colour would carry over into later drawing on the same Graphics.
        Composite oldComposite = g2d.getComposite();
        Paint old_paint = g2d.getPaint();

        // The alpha covers both the fill and the border, so 0.5 draws both at half opacity.
        // AlphaComposite.getInstance throws IllegalArgumentException for a value outside 0 to 1.
        g2d.setComposite(AlphaComposite.getInstance(
                AlphaComposite.SRC_OVER,
                seriesAttrAlpha.getAlpha()));

        // A null colour skips only the fill; the border can still be drawn.
        if (seriesAttrColor.getSeriesColor() != null) {
            g2d.setPaint(seriesAttrColor.getSeriesColor());
            g2d.fill(shape);
        }
        // Border style 0 means no outline. The stroke built from the style is swapped in only for
        // this draw and restored at once.
        if (this.getSeriesAttrBorder().getBorderStyle() != 0 && this.getSeriesAttrBorder().getBorderColor() != null) {
            Stroke oldStroke = g2d.getStroke();
            g2d.setPaint(this.getSeriesAttrBorder().getBorderColor());
            g2d.setStroke(GraphHelper.getStroke(this.getSeriesAttrBorder().getBorderStyle()));
            g2d.draw(shape);
            g2d.setStroke(oldStroke);
        }
        g2d.setComposite(oldComposite);

        g2d.setPaint(old_paint);
    }

    /**
     * 获取数据信息
     *
     * @param reader reader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The flat layout writes into the current objects, with defaults of style 0, black
            // colours and alpha 1 for missing attributes.
            if (tagName.equals("Attr")) {
                this.getSeriesAttrBorder().setBorderStyle(reader.getAttrAsInt("borderStyle", 0));
                this.getSeriesAttrBorder().setBorderColor(reader.getAttrAsColor("borderColor", Color.black));
                this.getSeriesAttrColor().setSeriesColor(reader.getAttrAsColor("seriesColor", Color.black));
                this.getSeriesAttrAlpha().setAlpha(reader.getAttrAsFloat("defaultAlpha",1F));
            } else if (tagName.equals("AttrAlpha")) {
                // The nested layouts replace the whole object with a newly read one.
                seriesAttrAlpha = (AttrAlpha) reader.readXMLObject(new AttrAlpha());
            } else if (tagName.equals("AttrBorder")) {
                seriesAttrBorder = (AttrBorder) reader.readXMLObject(new AttrBorder());
            } else if (tagName.equals("AttrColor")) {
                seriesAttrColor = (AttrColor) reader.readXMLObject(new AttrColor());
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // A null member is left out. Reading the result back then leaves whatever object that
        // instance already holds, which is the default for a new instance.
        writer.startTAG(XML_TAG);
        if (seriesAttrAlpha != null) {
            seriesAttrAlpha.writeXML(writer);
        }
        if (seriesAttrBorder != null) {
            seriesAttrBorder.writeXML(writer);
        }
        if (seriesAttrColor != null) {
            seriesAttrColor.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets its own copies of the three attribute objects, so changing one through a
        // getter affects only that instance.
        ColorInfo cloned = (ColorInfo) super.clone();
        if (seriesAttrAlpha != null) {
            cloned.seriesAttrAlpha = (AttrAlpha) seriesAttrAlpha.clone();
        }
        if (seriesAttrBorder != null) {
            cloned.seriesAttrBorder = (AttrBorder) seriesAttrBorder.clone();
        }
        if (seriesAttrColor != null) {
            cloned.seriesAttrColor = (AttrColor) seriesAttrColor.clone();
        }
        return cloned;
    }

    @Override
    public boolean equals(Object ob) {
        // Two instances are equal when all three members match pairwise through ComparatorUtils,
        // which also handles null members.
        return (ob instanceof ColorInfo)
                && ComparatorUtils.equals(((ColorInfo) ob).getSeriesAttrAlpha(), this.seriesAttrAlpha)
                && ComparatorUtils.equals(((ColorInfo) ob).getSeriesAttrBorder(), this.seriesAttrBorder)
                && ComparatorUtils.equals(((ColorInfo) ob).getSeriesAttrColor(), this.seriesAttrColor);
    }

    public JSONObject toJSONObject() throws JSONException {
        // A null member produces no key at all rather than a JSON null.
        JSONObject js = new JSONObject();
        if (seriesAttrAlpha != null) {
            js.put("seriesAttrAlpha",seriesAttrAlpha.toJSONObject());
        }
        if (seriesAttrBorder != null) {
            js.put("seriesAttrBorder", seriesAttrBorder.toJSONObject());
        }
        if (seriesAttrColor != null) {
            js.put("seriesAttrColor", seriesAttrColor.toJSONObject());
        }
        return js;
    }
}
