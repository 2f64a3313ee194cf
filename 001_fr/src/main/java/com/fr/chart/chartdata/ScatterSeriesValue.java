/*
 * Holds one scatter series as three loosely typed values: name, x and y, typically formulas. Each
 * non-null value is written to XML under its own tag wrapping an object element, and reading maps
 * that tag back to the matching field. Row and column insertions and deletions reach all three
 * values through MOD_COLUMN_ROW. Cloning gives Formula values their own copies, while values of
 * any other type stay shared between original and clone.
 */
package com.fr.chart.chartdata;

import com.fr.base.Formula;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 散点图的一个系列: 系列名, x和y, 一般是公式
 */
public class ScatterSeriesValue implements XMLable {

    private static final long serialVersionUID = 2861418702317917764L;
    public static final String XML_TAG = "ScatterSeriesValue";

    private Object scatterSeriesName;
    private Object scatterSeriesX;
    private Object scatterSeriesY;

    public ScatterSeriesValue() {
    }

    /**
     * 系列名
     */
    public void setScatterSeriesName(Object scatterSeriesName) {
        this.scatterSeriesName = scatterSeriesName;
    }

    public Object getScatterSeriesName() {
        return scatterSeriesName;
    }

    /**
     * x值
     */
    public void setScatterSeriesX(Object scatterSeriesX) {
        this.scatterSeriesX = scatterSeriesX;
    }

    public Object getScatterSeriesX() {
        return scatterSeriesX;
    }

    /**
     * y值
     */
    public void setScatterSeriesY(Object scatterSeriesY) {
        this.scatterSeriesY = scatterSeriesY;
    }

    public Object getScatterSeriesY() {
        return scatterSeriesY;
    }

    /**
     * 插入删除行列时修改公式中的单元格引用
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
        // All three values go through mod_object, so references in name, x and y shift together.
        mod.mod_object(scatterSeriesName);
        mod.mod_object(scatterSeriesX);
        mod.mod_object(scatterSeriesY);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            // The tag name is captured before readXMLObject descends, because the inner reader
            // then sits on the O child; the final local tells the anonymous reader which field to
            // fill.
            final String tagName = reader.getTagName();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Only O children are read; under an unknown outer tag the value is still read
                    // and then dropped.
                    if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                        Object value = GeneralXMLTools.readObject(reader);
                        if ("ScatterSeriesName".equals(tagName)) {
                            scatterSeriesName = value;
                        } else if ("ScatterSeriesX".equals(tagName)) {
                            scatterSeriesX = value;
                        } else if ("ScatterSeriesY".equals(tagName)) {
                            scatterSeriesY = value;
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Fields are written in the fixed order name, x, y, although readXML matches by tag and
        // does not depend on that order.
        writeValue(writer, "ScatterSeriesName", scatterSeriesName);
        writeValue(writer, "ScatterSeriesX", scatterSeriesX);
        writeValue(writer, "ScatterSeriesY", scatterSeriesY);
        writer.end();
    }

    private static void writeValue(XMLPrintWriter writer, String tag, Object value) {
        // A null value writes no tag, so after a round trip that field stays at its default null.
        if (value != null) {
            writer.startTAG(tag);
            GeneralXMLTools.writeObject(writer, value);
            writer.end();
        }
    }

    public boolean equals(Object ob) {
        // Equality compares all three values through ComparatorUtils.equals, so two series match
        // only when name, x and y all match.
        return ob instanceof ScatterSeriesValue
                && ComparatorUtils.equals(((ScatterSeriesValue) ob).scatterSeriesName, scatterSeriesName)
                && ComparatorUtils.equals(((ScatterSeriesValue) ob).scatterSeriesX, scatterSeriesX)
                && ComparatorUtils.equals(((ScatterSeriesValue) ob).scatterSeriesY, scatterSeriesY);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references; each Formula value is then replaced by its own
        // clone so editing a formula in the copy leaves the original alone.
        ScatterSeriesValue cloned = (ScatterSeriesValue) super.clone();
        if (scatterSeriesName instanceof Formula) {
            cloned.scatterSeriesName = ((Formula) scatterSeriesName).clone();
        }
        if (scatterSeriesX instanceof Formula) {
            cloned.scatterSeriesX = ((Formula) scatterSeriesX).clone();
        }
        if (scatterSeriesY instanceof Formula) {
            cloned.scatterSeriesY = ((Formula) scatterSeriesY).clone();
        }
        return cloned;
    }
}
