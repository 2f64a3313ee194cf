/*
 * Holds the filter condition on one cell of an analysis report as a Compare, stored as a child tag
 * named by Compare.XML_TAG.
 */
package com.fr.report.worksheet;

import com.fr.data.core.Compare;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 分析报表中一个格子上的过滤条件.
 */
public class FilterInfo implements XMLable, Serializable {
    private Compare compare;

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && Compare.XML_TAG.equals(reader.getTagName())) {
            Compare c = new Compare();
            reader.readXMLObject(c);
            this.compare = c;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Nothing is written when no condition is set, so reading it back leaves compare null.
        if (compare != null) {
            compare.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        FilterInfo cloned = (FilterInfo) super.clone();
        if (compare != null) {
            // The clone gets its own Compare from Compare.clone, so editing one condition leaves
            // the other unchanged.
            cloned.compare = (Compare) compare.clone();
        }
        return cloned;
    }
}
