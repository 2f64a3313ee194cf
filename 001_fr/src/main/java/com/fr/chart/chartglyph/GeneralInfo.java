/*
 * Holds a glyph's appearance as three attribute objects, for alpha, border and background, plus an
 * optional shadow and outer light. Plain getters and setters read or change values inside those
 * objects, while the changeStyle methods used by condition handling replace a whole object, and
 * color, contents and line-style changes are ignored. The same fields are written to XML under the
 * GI tag, read back from child nodes, cloned deeply and turned into JSON.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 图形外观的保持类
 */
public class GeneralInfo implements XMLable, StyleContactWithConditionCollection {

    private static final long serialVersionUID = 810327482099522620L;
    /**
     * Element name that wraps all attributes written by writeXML.
     */
    public static final String XML_TAG = "GI"; // $NON-NLS-$
    private AttrAlpha seriesAttrAlpha;
    private AttrBorder seriesAttrBorder;
    private AttrBackground seriesAttrBackground;
    private Shadow shadow = null;
    private OuterLight outerLight = null;

    /**
     * The defaults are fresh attribute objects and no shadow or outer light, so the delegating
     * accessors work at once.
     */
    public GeneralInfo() {
        seriesAttrAlpha = new AttrAlpha();
        seriesAttrBorder = new AttrBorder();
        seriesAttrBackground = new AttrBackground();
    }

    /**
     * 图形外观的保持类的具体构造方法
     *
     * @param background 背景, 包括Color,Texture,Gradient
     * @param borderColor 边框颜色
     * @param borderStyle 边框样式
     * @param alpha 透明度
     */
    public GeneralInfo(Background background, Color borderColor,
                       int borderStyle, float alpha) {
        // Each argument is wrapped in its own new attribute object.
        seriesAttrBackground = new AttrBackground(background);
        seriesAttrBorder = new AttrBorder(borderColor, borderStyle);
        seriesAttrAlpha = new AttrAlpha(alpha);
    }

    /**
     * 得到背景
     *
     * @return 背景
     * @see #setBackground
     */
    public Background getBackground() {
        return seriesAttrBackground.getSeriesBackground();
    }

    /**
     * 设置背景
     *
     * @param background 背景
     * @see #getBackground()
     */
    public void setBackground(Background background) {
        // Writes into whichever background object is current, so if changeStyleAttrBackground
        // installed one shared with a condition, that shared object changes too.
        seriesAttrBackground.setSeriesBackground(background);
    }

    /**
     * 获得边框样式
     *
     * @return borderStyle
     * @see #setBorderStyle(int)
     */
    public int getBorderStyle() {
        return seriesAttrBorder.getBorderStyle();
    }

    /**
     * 设置边框样式
     *
     * @param borderStyle 边框样式, 由Constant指定
     * @see #getBorderStyle
     */
    public void setBorderStyle(int borderStyle) {
        seriesAttrBorder.setBorderStyle(borderStyle);
    }


    /**
     * 边框颜色
     *
     * @return 边框颜色
     * @see #setBorderColor
     */
    public Color getBorderColor() {
        return seriesAttrBorder.getBorderColor();
    }

    /**
     * 边框颜色
     *
     * @param borderColor 边框颜色
     * @see #getBorderColor
     */
    public void setBorderColor(Color borderColor) {
        seriesAttrBorder.setBorderColor(borderColor);
    }

    /**
     * 得到透明度
     *
     * @return 透明度
     * @see #setAlpha
     */
    public float getAlpha() {
        return seriesAttrAlpha.getAlpha();
    }

    /**
     * 设置透明度
     *
     * @param alpha 透明度
     * @see #getAlpha
     */
    public void setAlpha(float alpha) {
        seriesAttrAlpha.setAlpha(alpha);
    }

    /**
     * Stores the given object itself; later setAlpha calls write into it.
     */
    public void setAttrAlpha(AttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    /**
     * 设置是否为圆角
     *
     * @param isRoundBorder 是否为圆角
     */
    public void setRoundBorder(boolean isRoundBorder) {
        seriesAttrBorder.setRoundBorder(isRoundBorder);
    }

    /**
     * 获得是否为圆角
     *
     * @return 是否为圆角
     */
    public boolean isRoundBorder() {
        return seriesAttrBorder.isRoundBorder();
    }

    /**
     *得到样式阴影
     * @return 阴影
     */
    public Shadow getShadow(){
        return shadow;
    }
    /**
     * 设置阴影
     * @param shadow 阴影
     */
    public void setShadow(Shadow shadow){
        this.shadow=shadow;
    }
    /**
     * 设置边缘特效
     * @param outLight 边缘特效
     */
    public void setOutLight(OuterLight outLight){
        this.outerLight=outLight;
    }
    /**
     *
     * @return 边缘特效
     */
    public OuterLight getOutLight(){
        return outerLight;
    }

    /**
     * 改变颜色
     * @param changeAttrColor
     */
    public void changeStyleAttrColor(AttrColor changeAttrColor) {
        //do nothing
    }


    /**
     * 改变透明度
     *
     * @param changeAttrAlpha
     */
    public void changeStyleAttrAlpha(AttrAlpha changeAttrAlpha) {
        // Replaces the object rather than copying into it, so this info and the caller then share
        // one AttrAlpha.
        seriesAttrAlpha = changeAttrAlpha;
    }

    /**
     * 改变边框
     *
     * @param changeAttrBorder
     */
    public void changeStyleAttrBorder(AttrBorder changeAttrBorder) {
        // Same replacement rule as alpha: the border object is shared with the caller afterwards.
        seriesAttrBorder = changeAttrBorder;
    }

    /**
     * 改变背景
     *
     * @param changeAttrBackground
     */
    public void changeStyleAttrBackground(AttrBackground changeAttrBackground) {
        seriesAttrBackground = changeAttrBackground;
    }


    /**
     * 改变内容
     *
     * @param changeAttrContents
     */
    public void changeStyleAttrContents(AttrContents changeAttrContents) {
        //do nothing
    }


    /**
     * 改变线样式
     *
     * @param changeAttrLineStyle
     */
    public void changeStyleAttrLineStyle(AttrLineStyle changeAttrLineStyle) {
    }

    @Override
    public boolean equals(Object ob) {
        // All five fields take part, including shadow and outer light, which may be null.
        return ((ob instanceof GeneralInfo))
                && ComparatorUtils.equals(((GeneralInfo) ob).seriesAttrBackground, seriesAttrBackground)
                && ComparatorUtils.equals(((GeneralInfo) ob).seriesAttrAlpha, seriesAttrAlpha)
                && ComparatorUtils.equals(((GeneralInfo) ob).seriesAttrBorder, seriesAttrBorder)
                && ComparatorUtils.equals(((GeneralInfo) ob).shadow,shadow)
                && ComparatorUtils.equals(((GeneralInfo) ob).outerLight,outerLight);
    }

    /**
     * 读取XML
     *
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled. Tags ending in AttrAlpha, AttrBackground or AttrBorder
        // replace the whole attribute object with one read from the node.
        if (reader.isChildNode()) {
            String tmpNodeName = reader.getTagName();
            if (tmpNodeName.endsWith("AttrAlpha")) {                    // $NON-NLS-$
                seriesAttrAlpha = (AttrAlpha) reader.readXMLObject(new AttrAlpha());
            }
            if (tmpNodeName.endsWith("AttrBackground")) {               // $NON-NLS-$
                seriesAttrBackground = (AttrBackground) reader.readXMLObject(new AttrBackground());
            }
            if (tmpNodeName.endsWith("AttrBorder")) {                   // $NON-NLS-$
                seriesAttrBorder = (AttrBorder) reader.readXMLObject(new AttrBorder());
            }
            // The plain Background, Border and Alpha tags instead set values in the current
            // objects, defaulting border style to 0, color to black and alpha to 1. They are
            // matched by exact name, so AttrBackground never also counts as Background.
            if (tmpNodeName.equals("Background")) {
                this.setBackground(BaseXMLUtils.readBackground(reader));
            } else if (tmpNodeName.equals("Border")) {
                this.setBorderStyle(reader.getAttrAsInt("style", 0));
                this.setBorderColor(reader.getAttrAsColor("color", Color.black));
            } else if (tmpNodeName.equals("Alpha")) {
                this.setAlpha(reader.getAttrAsFloat("value", 1));
            }
        }
    }

    /**
     * 写出XML
     *
     * @param writer XML写出器
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes background, border, alpha, outer light and shadow inside one GI element, leaving
        // out any that are null.
        writer.startTAG(XML_TAG);
        if (seriesAttrBackground != null) {
            seriesAttrBackground.writeXML(writer);
        }
        if (seriesAttrBorder != null) {
            seriesAttrBorder.writeXML(writer);
        }
        if (seriesAttrAlpha != null) {
            seriesAttrAlpha.writeXML(writer);
        }
        if (outerLight != null) {
            outerLight.writerXML(writer);
        }
        if (shadow != null) {
            shadow.writerXML(writer);
        }
        writer.end();
    }

    /**
     * 克隆
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references, so each non-null field is cloned to keep the copy
        // independent.
        GeneralInfo cloned = (GeneralInfo) super.clone();
        if (seriesAttrBackground != null) {
            cloned.seriesAttrBackground = (AttrBackground) seriesAttrBackground.clone();
        }
        if (seriesAttrAlpha != null) {
            cloned.seriesAttrAlpha = (AttrAlpha) seriesAttrAlpha.clone();
        }
        if (seriesAttrBorder != null) {
            cloned.seriesAttrBorder = (AttrBorder) seriesAttrBorder.clone();
        }
        if (shadow != null) {
            cloned.shadow = (Shadow) shadow.clone();
        }
        if (outerLight != null) {
            cloned.outerLight = (OuterLight) outerLight.clone();
        }
        return cloned;
    }


    /**
     * 转化为json对象
     *
     * @return json对象
     * @throws com.fr.json.JSONException
     */
    public JSONObject toJSONObject() throws JSONException {
        // Null fields are left out; the outerLight field is written under the key outLight.
        JSONObject js = new JSONObject();
        if (seriesAttrAlpha != null) {
            js.put("seriesAttrAlpha", seriesAttrAlpha.toJSONObject());
        }
        if (seriesAttrBorder != null) {
            js.put("seriesAttrBorder", seriesAttrBorder.toJSONObject());
        }
        if (seriesAttrBackground != null) {
            js.put("seriesAttrBackground", seriesAttrBackground.toJSONObject());
        }
        if (shadow != null) {
            js.put("shadow", shadow.toJSONObject());
        }
        if (outerLight != null) {
            js.put("outLight", outerLight.toJSONObject());
        }
        return js;
    }
}
