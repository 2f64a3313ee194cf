/*
 * Settings for a chart's data sheet: a font and a number format kept on top of the parent's
 * general look, with XML reading and writing, comparison and copying.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

/**
 * 数据表的设置: 字体, 数值格式, 以及背景边框等外观
 */
public class DataSheet extends GeneralInfo {

    private static final long serialVersionUID = -6087722227357620521L;
    public static final String XML_TAG = "DataSheet";

    /**
     * Starts as the default font instance, while format starts as null.
     */
    private FRFont font = FRFont.getInstance();
    private Format format;

    public DataSheet() {
    }

    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public void readXML(XMLableReader reader) {
        // super.readXML sees every node first; this method then handles only FRFont and Format
        // child tags.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("FRFont".equals(tagName)) {
                font = BaseXMLUtils.readFRFont(reader);
            } else if ("Format".equals(tagName)) {
                format = BaseXMLUtils.readFormat(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Everything, the parent's content included, is wrapped in one DataSheet tag. A null font
        // or format is left out, so reading into a new object keeps that field's initial value.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        if (font != null) {
            BaseXMLUtils.writeFRFont(writer, font);
        }
        if (format != null) {
            BaseXMLUtils.writeFormat(writer, format);
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof DataSheet
                && super.equals(ob)
                && ComparatorUtils.equals(((DataSheet) ob).font, font)
                && ComparatorUtils.equals(((DataSheet) ob).format, format);
    }

    public Object clone() throws CloneNotSupportedException {
        DataSheet cloned = (DataSheet) super.clone();
        // format is cloned because java.text formats carry mutable settings.
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        return cloned;
    }
}
