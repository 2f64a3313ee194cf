/*
 * Holds the name, SQL type and size of a source column, and turns the SQL type into the cube's
 * coarse column type.
 */
package com.fr.bi.data.db;

import com.fr.bi.util.BIDataUtils;

/**
 * 数据库表或服务器数据集中的一列
 */
public class BIColumn {

    private String columnName;

    /**
     * java.sql.Types中的类型
     */
    private int type;

    private int columnSize;

    public BIColumn(String columnName, int type, int columnSize) {
        this.columnName = columnName;
        this.type = type;
        this.columnSize = columnSize;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getType() {
        return type;
    }

    /**
     * @return cube中的列类型：0数值 1字符串 3日期
     */
    public int getBitype() {
        // Goes in two steps, first from the SQL type to a value class and then from that class to
        // the cube type, the same path BIDataColumn.getType uses for its stored class.
        return BIDataUtils.checkColumnTypeFromClass(BIDataUtils.checkColumnClassTypeFromSQL(type));
    }

    public int getColumnSize() {
        return columnSize;
    }
}
