/*
 * Holds the font, rotation and horizontal-or-vertical direction of chart text and carries them
 * through XML, JSON, equality and cloning. writeXML emits an "Attr" child with rotation and
 * alignText followed by an optional FRFont child, and readXML picks up either child by its tag
 * name.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 图表中文字的属性: 字体, 旋转角度, 文字方向.
 */
public class TextAttr implements XMLable {

    private static final long serialVersionUID = 5395766532391870452L;
    public static final String XML_TAG = "TextAttr";

    /**
     * Null unless set through the constructor, the setter or an FRFont child in XML; writeXML and
     * toJSONObject then leave the font out.
     */
    private FRFont frFont;
    private int rotation = 0;
    private int alignText = 0; // 0横排, 1竖排, 同Style.getVerticalText()

    public TextAttr() {
    }

    public TextAttr(FRFont frFont) {
        this.frFont = frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * 旋转角度(度), 逆时针为正
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * 文字方向, 0横排, 1竖排
     */
    public void setAlignText(int alignText) {
        this.alignText = alignText;
    }

    public int getAlignText() {
        return alignText;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                // Missing attributes fall back to 0, matching the field defaults, so an element
                // without them gives horizontal, unrotated text.
                rotation = reader.getAttrAsInt("rotation", 0);
                alignText = reader.getAttrAsInt("alignText", 0);
            } else if ("FRFont".equals(tagName)) {
                // Replaces any font already held, including one given to the constructor.
                frFont = BaseXMLUtils.readFRFont(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The Attr element is written even when both values are 0, so it is always present when
        // reading back.
        writer.startTAG("Attr").attr("rotation", rotation).attr("alignText", alignText).end();
        if (frFont != null) {
            BaseXMLUtils.writeFRFont(writer, frFont);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof TextAttr
                && ((TextAttr) ob).rotation == rotation
                && ((TextAttr) ob).alignText == alignText
                && ComparatorUtils.equals(((TextAttr) ob).frFont, frFont);
    }

    /**
     * FRFont不可变, 浅克隆即可
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("rotation", rotation);
        js.put("alignText", alignText);
        if (frFont != null) {
            // The font is nested as its own JSON object under "font" rather than flattened into
            // this one.
            js.put("font", frFont.toJSONObject());
        }
        return js;
    }
}
