/*
 * Pairs a name with a JavaScript action, and reads and writes the pair as a NameJavaScript XML
 * element with the action as a child.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 有名字的 JavaScript 动作(单元格的一个超链).
 */
public class NameJavaScript implements XMLable, Serializable {
    public static final String XML_TAG = "NameJavaScript";

    private String name;
    private JavaScript javaScript;

    public NameJavaScript() {
    }

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JavaScript getJavaScript() {
        return javaScript;
    }

    public void setJavaScript(JavaScript javaScript) {
        this.javaScript = javaScript;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing name attribute leaves the name null.
            this.name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Hyperlink children are read too, and writeXML always writes the child as JavaScript,
            // so they are converted on the next save.
            if ("JavaScript".equals(tagName) || "Hyperlink".equals(tagName)) {
                this.javaScript = JavaScriptXMLUtils.readJavaScript(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Null fields are left out, so reading the element back leaves them null.
        if (name != null) {
            writer.attr("name", name);
        }
        if (javaScript != null) {
            GeneralXMLTools.writeXMLable(writer, javaScript, "JavaScript");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the name String; the action is cloned separately so edits to the
        // copy's action do not reach this one.
        NameJavaScript cloned = (NameJavaScript) super.clone();
        if (javaScript != null) {
            cloned.javaScript = (JavaScript) javaScript.clone();
        }
        return cloned;
    }

    /**
     * Two entries are equal when both their names and their actions compare equal through
     * ComparatorUtils.
     */
    public boolean equals(Object o) {
        return o instanceof NameJavaScript
                && ComparatorUtils.equals(name, ((NameJavaScript) o).name)
                && ComparatorUtils.equals(javaScript, ((NameJavaScript) o).javaScript);
    }

    public int hashCode() {
        // Hashes only the name, which equals also compares; a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }
}
