/*
 * Holds an ordered list of named JavaScript actions in an array that is never null, growing it by
 * one copy per added entry. It reads entries from child elements, writes them back in order, and
 * deep-clones them. It also forwards correlation analysis to each entry's action.
 */
package com.fr.js;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;
import java.util.Arrays;

/**
 * 单元格或悬浮元素的一组超链.
 */
public class NameJavaScriptGroup implements XMLable, Serializable {
    public static final String XML_TAG = "NameJavaScriptGroup";

    private NameJavaScript[] nameHyperlinks = new NameJavaScript[0];

    public NameJavaScriptGroup() {
    }

    public NameJavaScriptGroup(NameJavaScript[] nameHyperlinks) {
        // The given array is stored as is, not copied, so later changes to it show in the group.
        setNameHyperlinks(nameHyperlinks);
    }

    /**
     * 只有一个超链的组, 超链名字为 Hyperlink1.
     */
    public NameJavaScriptGroup(JavaScript javaScript) {
        this(new NameJavaScript[]{new NameJavaScript("Hyperlink1", javaScript)});
    }

    public int size() {
        return nameHyperlinks.length;
    }

    public NameJavaScript getNameHyperlink(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to size() - 1.
        return nameHyperlinks[index];
    }

    public void setNameHyperlinks(NameJavaScript[] nameHyperlinks) {
        this.nameHyperlinks = nameHyperlinks == null ? new NameJavaScript[0] : nameHyperlinks;
    }

    public void addNameHyperlink(NameJavaScript nameHyperlink) {
        // Copying into a new array leaves other holders of the old array unaffected, but adding n
        // entries copies O(n²) elements in total.
        NameJavaScript[] array = new NameJavaScript[nameHyperlinks.length + 1];
        System.arraycopy(nameHyperlinks, 0, array, 0, nameHyperlinks.length);
        array[nameHyperlinks.length] = nameHyperlink;
        nameHyperlinks = array;
    }

    /**
     * 计算每个超链的公式参数与当前格的关联.
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        for (int i = 0; i < nameHyperlinks.length; i++) {
            JavaScript js = nameHyperlinks[i].getJavaScript();
            // Entries with no action are skipped.
            if (js != null) {
                js.analyzeCorrelative(calculator, exTool, currentCr);
            }
        }
    }

    /**
     * 子节点 NameJavaScript(旧文件中是 NameHyperlink)各是一个超链.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The attribute pass clears earlier entries, so reading into a reused group does not
            // append to old links.
            this.nameHyperlinks = new NameJavaScript[0];
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Entries are appended in document order; other child tags are ignored.
            if (NameJavaScript.XML_TAG.equals(tagName) || "NameHyperlink".equals(tagName)) {
                NameJavaScript nameJavaScript = new NameJavaScript();
                reader.readXMLObject(nameJavaScript);
                addNameHyperlink(nameJavaScript);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < nameHyperlinks.length; i++) {
            nameHyperlinks[i].writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup cloned = (NameJavaScriptGroup) super.clone();
        // Each entry is cloned, so the copy shares no entries or actions with this group.
        cloned.nameHyperlinks = new NameJavaScript[nameHyperlinks.length];
        for (int i = 0; i < nameHyperlinks.length; i++) {
            cloned.nameHyperlinks[i] = (NameJavaScript) nameHyperlinks[i].clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Order matters: the same links in another order are not equal.
        return o instanceof NameJavaScriptGroup
                && Arrays.equals(nameHyperlinks, ((NameJavaScriptGroup) o).nameHyperlinks);
    }

    public int hashCode() {
        return Arrays.hashCode(nameHyperlinks);
    }
}
