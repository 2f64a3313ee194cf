/*
 * Ordered list of cell positions that reads and writes itself as XML and reports its positions as
 * its related cells. readXML is called per node by the XML reader and appends one ColumnRow for
 * each ColumnRow child, while writeXML emits the group tag with one child per entry. The XML
 * stores zero-based column and row numbers, not names like "A1".
 */
package com.fr.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一组单元格位置, xml中写成&lt;ColumnRowGroup&gt;&lt;ColumnRow column=".." row=".."/&gt;...&lt;/ColumnRowGroup&gt;
 */
public class ColumnRowGroup implements XMLable, ColumnRowRelated, Serializable {

    public static final String XML_TAG = "ColumnRowGroup";

    /**
     * Holds ColumnRow objects only; getColumnRow and getRelatedColumnRows cast on that basis.
     */
    private List list = new ArrayList();

    public ColumnRowGroup() {
    }

    public void addColumnRow(ColumnRow columnRow) {
        list.add(columnRow);
    }

    public int getSize() {
        return list.size();
    }

    public ColumnRow getColumnRow(int index) {
        return (ColumnRow) list.get(index);
    }

    public ColumnRow[] getRelatedColumnRows() {
        return (ColumnRow[]) list.toArray(new ColumnRow[list.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ColumnRow".equals(reader.getTagName())) {
            // Missing attributes default to 0, i.e. cell A1; entries are appended and never
            // replace what the group already holds.
            list.add(ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0)));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < list.size(); i++) {
            ColumnRow cr = (ColumnRow) list.get(i);
            writer.startTAG("ColumnRow").attr("column", cr.getColumn()).attr("row", cr.getRow()).end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        // Order matters: the same cells in another order are not equal.
        return obj instanceof ColumnRowGroup && ((ColumnRowGroup) obj).list.equals(list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        ColumnRowGroup cloned = (ColumnRowGroup) super.clone();
        // The clone gets its own list, so adding to it leaves the original alone; the ColumnRow
        // objects themselves are shared, and they have only final fields.
        cloned.list = new ArrayList(list);
        return cloned;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Uses ColumnRow.toString, so an invalid entry shows as an empty slot, e.g. "A1,,B2".
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
