/*
 * Describes one trend line drawn over a series: its label, its line style, and the fitting method
 * with that method's parameters, and carries them through XML, JSON, equality and cloning. readXML
 * reacts to two child elements, "Attr" for the scalar settings and the LineStyleInfo tag for the
 * style, which writeXML emits in that order inside its own TrendLine tag. clone gives the copy its
 * own LineStyleInfo from LineStyleInfo.clone instead of sharing the original's.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 趋势线: 名字, 线条样式和拟合方式.
 * 拟合方式: 0线性, 1多项式(square为次数), 2对数, 3指数, 4幂, 5移动平均(average为周期).
 */
public class TrendLine implements XMLable {

    private static final long serialVersionUID = -8120431719960233744L;
    public static final String XML_TAG = "TrendLine";

    /**
     * Filled from Inter.getLocText when the object is created; readXML keeps it when the Attr
     * element has no trendLineName.
     */
    private String trendLineName = Inter.getLocText("Chart_TrendLine");
    private LineStyleInfo lineStyleInfo = new LineStyleInfo();
    private int equation = 0;
    /**
     * Kept, written and compared whatever the equation is, so switching methods back and forth
     * keeps the last degree and period.
     */
    private int square = 6;
    private int average = 5;

    public TrendLine() {
    }

    public void setTrendLineName(String trendLineName) {
        this.trendLineName = trendLineName;
    }

    public String getTrendLineName() {
        return trendLineName;
    }

    public void setLineStyleInfo(LineStyleInfo lineStyleInfo) {
        this.lineStyleInfo = lineStyleInfo;
    }

    public LineStyleInfo getLineStyleInfo() {
        return lineStyleInfo;
    }

    public int getEquation() {
        return equation;
    }

    public void setEquation(int equation) {
        this.equation = equation;
    }

    /**
     * 多项式的次数
     */
    public int getSquare() {
        return square;
    }

    public void setSquare(int square) {
        this.square = square;
    }

    /**
     * 移动平均的周期
     */
    public int getAverage() {
        return average;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                // The name falls back to its current value, while equation, square and average
                // fall back to the constants 0, 6 and 5, so an Attr without them resets to linear
                // fitting, degree 6 and period 5.
                trendLineName = reader.getAttrAsString("trendLineName", trendLineName);
                equation = reader.getAttrAsInt("equation", 0);
                square = reader.getAttrAsInt("square", 6);
                average = reader.getAttrAsInt("average", 5);
            } else if (LineStyleInfo.XML_TAG.equals(tagName)) {
                // A fresh LineStyleInfo is handed to readXMLObject, and the result replaces the
                // current style rather than merging into it.
                lineStyleInfo = (LineStyleInfo) reader.readXMLObject(new LineStyleInfo());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr");
        // A null name is left out, and readXML then keeps whatever name the reading object already
        // has, normally the localized default.
        if (trendLineName != null) {
            writer.attr("trendLineName", trendLineName);
        }
        writer.attr("equation", equation).attr("square", square).attr("average", average).end();
        if (lineStyleInfo != null) {
            lineStyleInfo.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof TrendLine
                && ComparatorUtils.equals(((TrendLine) ob).trendLineName, trendLineName)
                && ComparatorUtils.equals(((TrendLine) ob).lineStyleInfo, lineStyleInfo)
                && ((TrendLine) ob).equation == equation
                && ((TrendLine) ob).square == square
                && ((TrendLine) ob).average == average;
    }

    public Object clone() throws CloneNotSupportedException {
        TrendLine cloned = (TrendLine) super.clone();
        if (lineStyleInfo != null) {
            cloned.lineStyleInfo = (LineStyleInfo) lineStyleInfo.clone();
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("trendLineName", trendLineName);
        js.put("equation", equation);
        js.put("square", square);
        js.put("average", average);
        if (lineStyleInfo != null) {
            js.put("lineStyleInfo", lineStyleInfo.toJSONObject());
        }
        return js;
    }
}
