/*
 * Holds the four values of one bubble series, each either a formula or a plain object. It keeps
 * them in step through cell-reference updates, XML reading and writing, equality and cloning. Each
 * value is saved in its own named element that wraps an object element, and readXML maps each
 * element back to its field by the enclosing tag name.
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
 * 气泡图的一个系列: 系列名, x, y和气泡大小, 一般是公式
 */
public class BubbleSeriesValue implements XMLable {

    private static final long serialVersionUID = -5330226367395146519L;
    public static final String XML_TAG = "BubbleSeriesValue";

    /**
     * All four fields start null and stay null when their element is absent from the XML.
     */
    private Object bubbleSeriesName;
    private Object bubbleSeriesX;
    private Object bubbleSeriesY;
    private Object bubbleSeriesSize;

    public BubbleSeriesValue() {
    }

    /**
     * 系列名
     */
    public void setBubbleSeriesName(Object bubbleSeriesName) {
        this.bubbleSeriesName = bubbleSeriesName;
    }

    public Object getBubbleSeriesName() {
        return bubbleSeriesName;
    }

    /**
     * x值
     */
    public void setBubbleSeriesX(Object bubbleSeriesX) {
        this.bubbleSeriesX = bubbleSeriesX;
    }

    public Object getBubbleSeriesX() {
        return bubbleSeriesX;
    }

    /**
     * y值
     */
    public void setBubbleSeriesY(Object bubbleSeriesY) {
        this.bubbleSeriesY = bubbleSeriesY;
    }

    public Object getBubbleSeriesY() {
        return bubbleSeriesY;
    }

    /**
     * 气泡大小
     */
    public void setBubbleSeriesSize(Object bubbleSeriesSize) {
        this.bubbleSeriesSize = bubbleSeriesSize;
    }

    public Object getBubbleSeriesSize() {
        return bubbleSeriesSize;
    }

    /**
     * 插入删除行列时修改公式中的单元格引用
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
        // Each of the four values is passed on here. A new field must be added to this list as
        // well, or this method leaves its references untouched.
        mod.mod_object(bubbleSeriesName);
        mod.mod_object(bubbleSeriesX);
        mod.mod_object(bubbleSeriesY);
        mod.mod_object(bubbleSeriesSize);
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes matter. The outer tag name is kept so the nested reader knows which
        // field the object belongs to.
        if (reader.isChildNode()) {
            final String tagName = reader.getTagName();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Only an O child is read. Its object goes to the field named by the outer
                    // tag, and under an unknown outer tag the object is read and then dropped.
                    if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                        Object value = GeneralXMLTools.readObject(reader);
                        if ("BubbleSeriesName".equals(tagName)) {
                            bubbleSeriesName = value;
                        } else if ("BubbleSeriesX".equals(tagName)) {
                            bubbleSeriesX = value;
                        } else if ("BubbleSeriesY".equals(tagName)) {
                            bubbleSeriesY = value;
                        } else if ("BubbleSeriesSize".equals(tagName)) {
                            bubbleSeriesSize = value;
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Elements are written in the order name, x, y, size; readXML does not depend on that
        // order because it dispatches on tag names.
        writer.startTAG(XML_TAG);
        writeValue(writer, "BubbleSeriesName", bubbleSeriesName);
        writeValue(writer, "BubbleSeriesX", bubbleSeriesX);
        writeValue(writer, "BubbleSeriesY", bubbleSeriesY);
        writeValue(writer, "BubbleSeriesSize", bubbleSeriesSize);
        writer.end();
    }

    /**
     * A null value writes no element at all, which readXML turns back into null.
     */
    private static void writeValue(XMLPrintWriter writer, String tag, Object value) {
        if (value != null) {
            writer.startTAG(tag);
            GeneralXMLTools.writeObject(writer, value);
            writer.end();
        }
    }

    public boolean equals(Object ob) {
        return ob instanceof BubbleSeriesValue
                && ComparatorUtils.equals(((BubbleSeriesValue) ob).bubbleSeriesName, bubbleSeriesName)
                && ComparatorUtils.equals(((BubbleSeriesValue) ob).bubbleSeriesX, bubbleSeriesX)
                && ComparatorUtils.equals(((BubbleSeriesValue) ob).bubbleSeriesY, bubbleSeriesY)
                && ComparatorUtils.equals(((BubbleSeriesValue) ob).bubbleSeriesSize, bubbleSeriesSize);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references. Only Formula values are cloned again, so other
        // values such as strings stay shared between the copies.
        BubbleSeriesValue cloned = (BubbleSeriesValue) super.clone();
        if (bubbleSeriesName instanceof Formula) {
            cloned.bubbleSeriesName = ((Formula) bubbleSeriesName).clone();
        }
        if (bubbleSeriesX instanceof Formula) {
            cloned.bubbleSeriesX = ((Formula) bubbleSeriesX).clone();
        }
        if (bubbleSeriesY instanceof Formula) {
            cloned.bubbleSeriesY = ((Formula) bubbleSeriesY).clone();
        }
        if (bubbleSeriesSize instanceof Formula) {
            cloned.bubbleSeriesSize = ((Formula) bubbleSeriesSize).clone();
        }
        return cloned;
    }
}
