/*
 * Describes one custom function: the name used in formulas, the class that implements it, and an
 * optional description. It reads and writes itself as a FunctionDef tag, and equality covers name
 * and class but not description.
 */
package com.fr.file;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 自定义函数的定义: 公式里的名字和实现它的类.
 */
public class FunctionDef implements XMLable {

    private String name;
    private String className;
    private String description;

    public FunctionDef() {
    }

    public FunctionDef(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes become null; FunctionManager drops definitions that lack a name
            // or class.
            this.name = reader.getAttrAsString("name", null);
            this.className = reader.getAttrAsString("class", null);
            this.description = reader.getAttrAsString("description", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FunctionDef").attr("name", name).attr("class", className);
        // description is optional and written only when set.
        if (description != null) {
            writer.attr("description", description);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof FunctionDef && ComparatorUtils.equals(name, ((FunctionDef) obj).name)
                && ComparatorUtils.equals(className, ((FunctionDef) obj).className);
    }

    public int hashCode() {
        // Hashing the name alone stays consistent with equals, which also requires equal names.
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy of the three strings.
        return super.clone();
    }
}
