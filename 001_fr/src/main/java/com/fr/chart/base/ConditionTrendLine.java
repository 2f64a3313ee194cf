/*
 * Ties a trend line to a forward and backward count and a pane name. In XML it is stored as a
 * ConditionTrendLine element that holds the TrendLine child followed by an Attr element with the
 * other three values. The JSON form carries only the trend line.
 */
package com.fr.chart.base;

import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class ConditionTrendLine implements XMLable {
    private static final long serialVersionUID = -475952327323573496L;
    public static final String XML_TAG = "ConditionTrendLine";

    /**
     * The constructor replaces this initial value at once with a line styled in gray.
     */
    private TrendLine line = new TrendLine();
    private int forward = 0;
    private int backward = 0;
    private String paneName = "";

    public ConditionTrendLine() {
        TrendLine trendLine = new TrendLine();
        LineStyleInfo lineInfo = new LineStyleInfo();
        lineInfo.setAttrLineColor(new AttrColor(Color.gray));
        trendLine.setLineStyleInfo(lineInfo);
        this.setLine(trendLine);
    }

    public void setLine(TrendLine line) {
        this.line = line;
    }

    public TrendLine getLine() {
        return line;
    }

    public void setPaneName(String paneName) {
        this.paneName = paneName;
    }

    public String getPaneName() {
        return this.paneName;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public int getForward() {
        return this.forward;
    }

    public void setBackward(int backward) {
        this.backward = backward;
    }

    public int getBackward() {
        return backward;
    }

    public JSONObject toJSONObject() throws JSONException {
        // Returns null when there is no line. forward, backward and paneName never appear in the
        // JSON.
        if (line != null) {
            return line.toJSONObject();
        }
        return null;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("TrendLine")) {
                line = (TrendLine) reader.readXMLObject(new TrendLine());
            } else if (tagName.equals("Attr")) {
                // The name is first read with a null default, so the line's name changes only when
                // the attribute is present. It is applied to whichever line is current, which is
                // the one read from the TrendLine child that writeXML places before Attr.
                if (reader.getAttrAsString("name", null) != null) {
                    line.setTrendLineName(reader.getAttrAsString("name", Inter.getLocText("Chart_TrendLine")));
                }
                setForward(reader.getAttrAsInt("forward", 0));
                setBackward(reader.getAttrAsInt("backward", 0));
                // A missing or blank pane name falls back to the localized trend-line text.
                String paneName = reader.getAttrAsString("paneName", Inter.getLocText("Chart_TrendLine"));
                setPaneName(StringUtils.isBlank(paneName) ? Inter.getLocText("Chart_TrendLine") : paneName);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With no line nothing is written, so forward, backward and paneName are lost as well.
        if (line == null) {
            return;
        }
        writer.startTAG(XML_TAG);
        line.writeXML(writer);
        writer.startTAG("Attr")
                .attr("forward", forward)
                .attr("backward", backward)
                .attr("paneName", paneName)
                .end();
        writer.end();
    }

    /**
     * Object.clone copies the field references, so the copy and the original share one TrendLine.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
