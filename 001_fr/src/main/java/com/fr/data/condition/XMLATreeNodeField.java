/*
 * Holds an ordered list of (compare code, value) pairs in two parallel lists. addCompare always
 * grows both lists together, so index i in one matches index i in the other. Each pair is written
 * as its own XMLATreeNodeFieldAttr element, with a compare attribute and an optional nested
 * object. Reading reverses this: the lists are cleared on the attribute pass and one pair is
 * appended per child element.
 */
package com.fr.data.condition;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 多维数据条件树中的一个叶子: 若干个(比较方式, 值)对. 比较方式为Compare中的常量,
 * 值可以是常量或参数. XMLAListField是树中的分枝.
 */
public class XMLATreeNodeField implements XMLable {
    public static final String XML_TAG = "XMLATreeNodeFieldAttr";

    private List compares = new ArrayList();
    private List editValues = new ArrayList();

    public XMLATreeNodeField() {
    }

    /**
     * The arrays are paired by index, so editValues needs at least as many entries as compares.
     */
    public XMLATreeNodeField(Integer[] compares, Object[] editValues) {
        for (int i = 0; i < compares.length; i++) {
            addCompare(compares[i], editValues[i]);
        }
    }

    /**
     * 是否为叶子.
     */
    public boolean isNode() {
        return true;
    }

    public void addCompare(Integer compare, Object editValue) {
        compares.add(compare);
        editValues.add(editValue);
    }

    public Integer[] getCompares() {
        // Each call returns a new array, so callers cannot change the stored lists through it.
        return (Integer[]) compares.toArray(new Integer[compares.size()]);
    }

    public Object[] getEditValues() {
        return editValues.toArray();
    }

    public Integer getFirstCompare() {
        return compares.isEmpty() ? null : (Integer) compares.get(0);
    }

    public Object getFirstEditValue() {
        return editValues.isEmpty() ? null : editValues.get(0);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Clearing on the attribute pass stops a reused instance from keeping pairs from an
            // earlier read.
            compares.clear();
            editValues.clear();
        }
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // A missing compare attribute reads as 0.
            final Integer compare = new Integer(reader.getAttrAsInt("compare", 0));
            // The one-element array lets the anonymous reader pass back what it reads. It stays
            // null when the element has no O child, which matches how null values are written.
            final Object[] value = new Object[1];
            reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        value[0] = GeneralXMLTools.readObject(r);
                    }
                }
            });
            addCompare(compare, value[0]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < compares.size(); i++) {
            writer.startTAG(XML_TAG).attr("compare", ((Integer) compares.get(i)).intValue());
            // A null value is written as an element with only the compare attribute, and readXML
            // turns that back into a null value.
            if (editValues.get(i) != null) {
                GeneralXMLTools.writeObject(writer, editValues.get(i));
            }
            writer.end();
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < compares.size(); i++) {
            if (i > 0) {
                sb.append(" and ");
            }
            // Example: compares [1, 3] with values ["a", null] print as "1 a and 3 null".
            sb.append(compares.get(i)).append(' ').append(editValues.get(i));
        }
        return sb.toString();
    }

    public boolean equals(Object obj) {
        return obj instanceof XMLATreeNodeField && obj.getClass() == getClass()
                && ComparatorUtils.equals(compares, ((XMLATreeNodeField) obj).compares)
                && ComparatorUtils.equals(editValues, ((XMLATreeNodeField) obj).editValues);
    }

    public int hashCode() {
        // The hash uses only the compare list, which stays consistent with equals because equal
        // objects have equal compare lists.
        return compares.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        XMLATreeNodeField cloned = (XMLATreeNodeField) super.clone();
        // The clone gets new lists, so its addCompare does not change this instance; the value
        // objects themselves are shared.
        cloned.compares = new ArrayList(compares);
        cloned.editValues = new ArrayList(editValues);
        return cloned;
    }
}
