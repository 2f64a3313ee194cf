/*
 * Holds one result column's label, java.sql.Types code and database type name, as filled in by
 * DBUtils from result-set metadata. toString shows just the name, so lists can display the object
 * directly.
 */
package com.fr.data.core.db;

/**
 * 查询结果中一列的名字和SQL类型.
 */
public class ColumnInformation {
    private String columnName;
    private int columnType;
    private String columnTypeName;

    public ColumnInformation(String columnName, int columnType, String columnTypeName) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public String toString() {
        return columnName;
    }
}
