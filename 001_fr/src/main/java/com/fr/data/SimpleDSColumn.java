/*
 * Pairs a table data name with a TableDataColumn and stores both in one SimpleDSColumn tag; clone
 * deep-copies the column, and toString joins the two parts.
 */
package com.fr.data;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.TableDataColumn;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据集中的一列: 数据集名和列.
 */
public class SimpleDSColumn implements XMLable {
    public static final String XML_TAG = "SimpleDSColumn";

    private String dsName;
    private TableDataColumn column;

    public SimpleDSColumn() {
    }

    public SimpleDSColumn(String dsName, TableDataColumn column) {
        this.dsName = dsName;
        this.column = column;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    public void setColumn(TableDataColumn column) {
        this.column = column;
    }

    /**
     * 读本标签的属性: dsName和列.
     */
    public void readXML(XMLableReader reader) {
        // Acts only on the attribute pass and always builds a fresh column that reads from the
        // same tag, so after reading the column is never null, even if none was written.
        if (reader.isAttr()) {
            dsName = reader.getAttrAsString("dsName", null);
            column = new TableDataColumn();
            column.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("dsName", dsName);
        // The column writes into the still-open tag before end(), mirroring readXML; a null column
        // writes nothing.
        if (column != null) {
            column.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof SimpleDSColumn && ComparatorUtils.equals(dsName, ((SimpleDSColumn) obj).dsName)
                && ComparatorUtils.equals(column, ((SimpleDSColumn) obj).column);
    }

    public int hashCode() {
        // Uses only dsName, which stays consistent with equals because equal objects share dsName.
        return dsName == null ? 0 : dsName.hashCode();
    }

    public String toString() {
        // Joins with a dot, e.g. "ds1." followed by the column name; a null dsName prints as
        // "null".
        return dsName + "." + TableDataColumn.getColumnName(column);
    }

    public Object clone() throws CloneNotSupportedException {
        SimpleDSColumn cloned = (SimpleDSColumn) super.clone();
        if (column != null) {
            cloned.column = (TableDataColumn) column.clone();
        }
        return cloned;
    }
}
