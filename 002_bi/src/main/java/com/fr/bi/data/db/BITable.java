/*
 * Keeps the column list of a source table in the order the columns are added. Columns are found by
 * position or by a name search. The search returns a position that can then go to getBIColumn.
 */
package com.fr.bi.data.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据库表或服务器数据集的列信息
 */
public class BITable {

    private String schema;

    private String tableName;

    private List<BIColumn> columns = new ArrayList<BIColumn>();

    public BITable(String schema, String tableName) {
        this.schema = schema;
        this.tableName = tableName;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return tableName;
    }

    public void addBIColumn(BIColumn column) {
        columns.add(column);
    }

    public BIColumn getBIColumn(int index) {
        return columns.get(index);
    }

    /**
     * @return 没有这一列时为-1
     */
    public int getBIColumnIndex(String columnName) {
        // A linear search that returns the first column whose name matches exactly, with case
        // counting. A column with a null name would throw NullPointerException.
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getColumnName().equals(columnName)) {
                return i;
            }
        }
        // Passing -1 to getBIColumn throws IndexOutOfBoundsException, so callers that chain the
        // two need the name to exist.
        return -1;
    }

    public int getBIColumnLength() {
        return columns.size();
    }

    public Iterator<BIColumn> getBIColumnIterator() {
        return columns.iterator();
    }
}
