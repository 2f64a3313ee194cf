/*
 * Identifies a column either by name or by zero-based index. When a name is set, it takes
 * precedence over the index in lookup, text form, XML and hashing. createColumn and
 * getColumnName(column) convert between this form and the "#n" text, which counts from 1, and
 * getColumnIndex resolves either form against a DataModel.
 */
package com.fr.general.data;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 数据集中的一列: 按列名或按序号(文字形式为"#序号", 从1开始)
 */
public class TableDataColumn implements XMLable, Serializable {

    /**
     * Null means the column is chosen by columnIndex instead.
     */
    private String columnName;
    /**
     * -1 marks that no index is set; with a null name, every lookup then fails.
     */
    private int columnIndex = -1;

    public TableDataColumn() {
    }

    public TableDataColumn(String columnName) {
        this.columnName = columnName;
    }

    /**
     * @param columnIndex 列序号, 从0开始
     */
    public TableDataColumn(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * 由文字得到列: "#2"为第2列(序号1), 其它为列名
     */
    public static TableDataColumn createColumn(String text) {
        // Only '#' followed by digits is treated as an index: "#3" becomes index 2, while "#",
        // "#a" and " #3" are kept as names. A null text yields a column with neither a name nor an
        // index.
        if (text != null && text.matches("#\\d+")) {
            // "#0" gives index -1, which fails every lookup. A digit string too long for an int
            // makes parseInt throw NumberFormatException.
            return new TableDataColumn(Integer.parseInt(text.substring(1)) - 1);
        }
        return new TableDataColumn(text);
    }

    /**
     * 列的文字形式: 列名, 或"#序号"
     */
    public static String getColumnName(TableDataColumn column) {
        if (column == null) {
            return null;
        }
        // Index 2 prints as "#3", and a column with neither a name nor an index prints as "#0".
        return column.columnName != null ? column.columnName : "#" + (column.columnIndex + 1);
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * 这一列在数据中的序号(列名先按原样再不分大小写找), 找不到时为Integer.MIN_VALUE
     *
     * @param dataModel  数据
     * @param calculator 算子, 可以为null
     */
    public int getColumnIndex(DataModel dataModel, CalculatorProvider calculator) {
        try {
            if (columnName == null) {
                // An index is checked against the data's column count; for example, index 5 on a
                // 3-column model gives Integer.MIN_VALUE.
                return columnIndex >= 0 && columnIndex < dataModel.getColumnCount() ? columnIndex : Integer.MIN_VALUE;
            }
            int count = dataModel.getColumnCount();
            // An exact match always wins. With columns "Name" and "name", looking up "name" picks
            // the second column even though "Name" comes first in the case-insensitive pass.
            for (int i = 0; i < count; i++) {
                if (columnName.equals(dataModel.getColumnName(i))) {
                    return i;
                }
            }
            // The case-insensitive pass runs only when no exact match exists, for example "AMOUNT"
            // finding "amount".
            for (int i = 0; i < count; i++) {
                if (columnName.equalsIgnoreCase(dataModel.getColumnName(i))) {
                    return i;
                }
            }
            return Integer.MIN_VALUE;
        } catch (TableDataException e) {
            return Integer.MIN_VALUE;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Both attributes are read together, and missing ones fall back to null and -1.
            columnName = reader.getAttrAsString("name", null);
            columnIndex = reader.getAttrAsInt("index", -1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("name", columnName);
        // The index is written only for unnamed columns, so a named column reads back with index
        // -1.
        if (columnName == null) {
            writer.attr("index", columnIndex);
        }
    }

    public boolean equals(Object obj) {
        // Two columns are equal only when both their index and their name match.
        return obj instanceof TableDataColumn && columnIndex == ((TableDataColumn) obj).columnIndex
                && (columnName == null ? ((TableDataColumn) obj).columnName == null : columnName.equals(((TableDataColumn) obj).columnName));
    }

    public int hashCode() {
        // Named columns hash by their name, and unnamed ones by their index.
        return columnName == null ? columnIndex : columnName.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return getColumnName(this);
    }
}
