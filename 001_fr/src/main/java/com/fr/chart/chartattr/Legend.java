/*
 * Holds the legend settings: position code, font and visibility, plus the background and border
 * kept by GeneralInfo. createLegendGlyph copies these onto a new glyph for the given items. XML
 * and JSON output add the same three values after the parent's data. readXML lets the parent
 * handle its own tags first, then picks up Attr and FRFont.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 图例的设置: 位置(1上, 2左, 3下, 4右, 8右上), 字体, 是否显示, 以及背景边框等外观
 */
public class Legend extends GeneralInfo implements XMLable {

    private static final long serialVersionUID = 3181347213466563497L;
    public static final String XML_TAG = "Legend";

    /**
     * The default 4 puts the legend on the right; readXML uses the same value when the attribute
     * is missing.
     */
    private int position = 4;
    /**
     * The default font is SimSun, plain style, at 9 points.
     */
    private FRFont frFont = FRFont.getInstance("SimSun", 0, 9f);
    private boolean legendVisible = true;

    public Legend() {
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public boolean isLegendVisible() {
        return legendVisible;
    }

    public void setLegendVisible(boolean legendVisible) {
        this.legendVisible = legendVisible;
    }

    /**
     * 用图例的条目生成图例形体
     *
     * @param items 条目
     * @return 图例形体
     */
    public LegendGlyph createLegendGlyph(LegendItem[] items) {
        LegendGlyph glyph = new LegendGlyph(items);
        // The glyph takes this Legend itself as its general info, so it uses the background and
        // border set here.
        glyph.setGeneralInfo(this);
        glyph.setFont(frFont);
        glyph.setPosition(position);
        glyph.setVisible(legendVisible);
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        // The parent reads first for every element, and only Attr and FRFont are handled here; any
        // other tag is left to the parent.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                position = reader.getAttrAsInt("position", 4);
                // A missing attribute falls back to the field's default: position 4 and visible.
                legendVisible = reader.getAttrAsBoolean("visible", true);
            } else if ("FRFont".equals(tagName)) {
                frFont = BaseXMLUtils.readFRFont(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr").attr("position", position).attr("visible", legendVisible).end();
        // A null font writes no FRFont element, so on reading back the field keeps its default
        // font.
        if (frFont != null) {
            BaseXMLUtils.writeFRFont(writer, frFont);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        // Also requires the parent's attributes to match, so two legends with the same position,
        // visibility and font can still differ in background or border.
        return ob instanceof Legend
                && super.equals(ob)
                && ((Legend) ob).position == position
                && ((Legend) ob).legendVisible == legendVisible
                && ComparatorUtils.equals(((Legend) ob).frFont, frFont);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = super.toJSONObject();
        js.put("position", position);
        js.put("visible", legendVisible);
        // The font is left out of the JSON when null; position and visibility are always present.
        if (frFont != null) {
            js.put("font", frFont.toJSONObject());
        }
        return js;
    }
}
