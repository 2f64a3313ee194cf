/*
 * Describes one transfer: a named source data set, a target connection and table, and an ordered
 * list of column pairs. readXML is called once per XML node. The attributes of the SAPTransfer tag
 * fill the four names, and a Columns child replaces every pair with its Column children. writeXML
 * writes the same shape, so a transfer reads back with the same names and the pairs in the same
 * order. Identity is the name alone.
 */
package com.fr.data.impl.sap;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个数据转移: 把一个数据集(通常取自SAP)的数据写入某个数据连接中的一张表.
 * 各列的对应为(数据集的列名, 表的列名).
 */
public class SAPTransfer implements XMLable {
    public static final String XML_TAG = "SAPTransfer";

    private String name;
    private String tableDataName;
    private String connectionName;
    private String tableName;
    /**
     * Each entry is a String[2] of {source, target}. The index getters read it, and entries keep
     * the order they were added in.
     */
    private List columnPairs = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 来源数据集的名字.
     */
    public String getTableDataName() {
        return tableDataName;
    }

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    /**
     * 目标数据连接的名字.
     */
    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    /**
     * 目标表名.
     */
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void addColumnPair(String sourceColumn, String targetColumn) {
        // Neither nulls nor duplicate pairs are rejected.
        columnPairs.add(new String[]{sourceColumn, targetColumn});
    }

    public int getColumnPairCount() {
        return columnPairs.size();
    }

    public String getSourceColumn(int i) {
        // An index out of range throws from List.get.
        return ((String[]) columnPairs.get(i))[0];
    }

    public String getTargetColumn(int i) {
        return ((String[]) columnPairs.get(i))[1];
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing name attribute keeps the current name, while the other three names fall
            // back to null.
            name = reader.getAttrAsString("name", name);
            tableDataName = reader.getAttrAsString("tableDataName", null);
            connectionName = reader.getAttrAsString("connectionName", null);
            tableName = reader.getAttrAsString("tableName", null);
        }
        if (reader.isChildNode() && "Columns".equals(reader.getTagName())) {
            // Clearing first keeps a re-read from adding to the old pairs.
            columnPairs.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
                        // A missing source or target attribute is stored as null in the pair.
                        addColumnPair(reader.getAttrAsString("source", null), reader.getAttrAsString("target", null));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("name", name).attr("tableDataName", tableDataName)
                .attr("connectionName", connectionName).attr("tableName", tableName);
        writer.startTAG("Columns");
        for (int i = 0; i < columnPairs.size(); i++) {
            writer.startTAG("Column").attr("source", getSourceColumn(i)).attr("target", getTargetColumn(i)).end();
        }
        // The first end closes Columns and the second closes SAPTransfer, matching the two
        // startTAG calls.
        writer.end();
        writer.end();
    }

    public boolean equals(Object obj) {
        // Only the name counts, so two transfers with the same name but different columns are
        // equal. This matches the manager keying its map by name.
        return obj instanceof SAPTransfer && ComparatorUtils.equals(name, ((SAPTransfer) obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        SAPTransfer cloned = (SAPTransfer) super.clone();
        // The list is new but holds the same String[] pairs; this class never writes into a pair
        // after it is added.
        cloned.columnPairs = new ArrayList(columnPairs);
        return cloned;
    }
}
