/*
 * Holds a widget name as a value object that reads and writes itself as a single WidgetName XML
 * element; equality and hashing depend only on the name.
 */
package com.fr.stable.js;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 作为值使用的控件名: 值取这个名字的控件的值
 */
public class WidgetName implements XMLable, Serializable {

    private String name;

    public WidgetName() {
    }

    public WidgetName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void readXML(XMLableReader reader) {
        // Any other node is ignored and leaves the name unchanged; a missing name attribute gives
        // null.
        if (reader.isChildNode() && "WidgetName".equals(reader.getTagName())) {
            name = reader.getAttrAsString("name", null);
        }
    }

    /**
     * 写成&lt;WidgetName name="..."/&gt;
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WidgetName").attr("name", name).end();
    }

    public boolean equals(Object obj) {
        // Null-safe: two instances with null names are equal, which matches hashCode returning 0
        // for null.
        return obj instanceof WidgetName && (name == null ? ((WidgetName) obj).name == null : name.equals(((WidgetName) obj).name));
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        // Returns null when no name is set.
        return name;
    }
}
