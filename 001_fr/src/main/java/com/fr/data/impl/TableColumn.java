/*
 * Names a column of a dataset by dataset name and zero-based index, and stores both as attributes
 * of one XML element. Equality, hashing and the text form all use the same two values.
 */
package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 取自数据集某一列的参数值: 数据集名和列序号(从0开始).
 */
public class TableColumn implements XMLable {
    public static final String XML_TAG = "TableColumn";

    private String tableDataName;
    private int columnIndex;

    public TableColumn() {
    }

    public TableColumn(String tableDataName, int columnIndex) {
        this.tableDataName = tableDataName;
        this.columnIndex = columnIndex;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            tableDataName = reader.getAttrAsString("tableDataName", null);
            // Without attributes the name becomes null and the index 0, replacing any values set
            // before.
            columnIndex = reader.getAttrAsInt("columnIndex", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("tableDataName", tableDataName).attr("columnIndex", columnIndex).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof TableColumn && ComparatorUtils.equals(tableDataName, ((TableColumn) obj).tableDataName)
                && columnIndex == ((TableColumn) obj).columnIndex;
    }

    public int hashCode() {
        // Example: a null name with index 2 hashes to 0 * 31 + 2 = 2.
        return (tableDataName == null ? 0 : tableDataName.hashCode()) * 31 + columnIndex;
    }

    public String toString() {
        // Example: dataset ds with index 2 prints as ds[2]; a null name prints as null[2].
        return tableDataName + "[" + columnIndex + "]";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
