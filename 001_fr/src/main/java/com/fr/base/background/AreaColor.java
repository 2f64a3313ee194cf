/*
 * Holds a numeric range [min, max] with a colour and turns it into JSON or into an AreaColor XML
 * tag. readXML reads back the attributes that writeXML writes. When an attribute is absent, min
 * and max fall back to 0 and the colour to null. A null colour is left out of both the JSON and
 * the XML.
 */
package com.fr.base.background;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 一段数值区间[min, max]和它的颜色.
 */
public class AreaColor implements XMLable {

    private double min;
    private double max;
    private Color areaColor;

    public AreaColor() {
    }

    public AreaColor(double min, double max, Color areaColor) {
        this.min = min;
        this.max = max;
        this.areaColor = areaColor;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public Color getAreaColor() {
        return areaColor;
    }

    public void setAreaColor(Color areaColor) {
        this.areaColor = areaColor;
    }

    /**
     * 转为JSON: 区间和颜色
     *
     * @return JSON
     * @throws JSONException 转换出错
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("min", min);
        jo.put("max", max);
        // The colour key is written only when a colour is set, so a reader of this JSON must treat
        // a missing colour as "no colour".
        if (areaColor != null) {
            jo.put("color", StableUtils.javaColor2JSColorWithAlpha(areaColor));
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // Values are read only from the tag's attributes, which is where writeXML puts them;
        // nested content is ignored.
        if (reader.isAttr()) {
            min = reader.getAttrAsDouble("min", 0);
            max = reader.getAttrAsDouble("max", 0);
            areaColor = reader.getAttrAsColor("color", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("AreaColor").attr("min", min).attr("max", max);
        if (areaColor != null) {
            // The colour is stored as the packed ARGB int from getRGB, which getAttrAsColor reads
            // back on load.
            writer.attr("color", areaColor.getRGB());
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof AreaColor && ((AreaColor) obj).min == min && ((AreaColor) obj).max == max
                && ComparatorUtils.equals(((AreaColor) obj).areaColor, areaColor);
    }

    public int hashCode() {
        // The hash uses only min and max, which is consistent with equals: objects with equal
        // bounds get equal hashes whatever their colour.
        return (int) (Double.doubleToLongBits(min) ^ Double.doubleToLongBits(max));
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow, so the clone shares the same Color instance; Color is immutable.
        return super.clone();
    }
}
