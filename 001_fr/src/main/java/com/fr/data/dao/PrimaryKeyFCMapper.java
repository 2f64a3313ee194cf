/*
 * Marks the primary-key column. isPrimaryKey returns true, JDBCDAOManager passes that flag on when
 * it builds the column, and ObjectTableMapper.getPrimaryKeyMapper finds this mapper by its type.
 * selfIncrease says whether new objects get an id assigned.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 主键字段(long型的id)和列的映射. 保存新对象时由会话分配id.
 */
public class PrimaryKeyFCMapper extends FieldColumnMapper {
    private boolean selfIncrease = true;

    public PrimaryKeyFCMapper(String fieldName, int columnType, ColumnSize columnSize) {
        // The column name equals the field name, and selfIncrease is on.
        this(fieldName, columnType, fieldName, columnSize, false, true);
    }

    public PrimaryKeyFCMapper(String fieldName, int columnType, ColumnSize columnSize, boolean nullable, boolean selfIncrease) {
        this(fieldName, columnType, fieldName, columnSize, nullable, selfIncrease);
    }

    /**
     * @param nullable     主键总是不能为空, 这里只为与其他映射的参数一致
     * @param selfIncrease 新对象是否由会话分配id; 为false时用对象自己的id
     */
    public PrimaryKeyFCMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
                              boolean nullable, boolean selfIncrease) {
        // No value mapper is set, so field and column values pass through unchanged.
        super(fieldName, columnType, columnName, columnSize, false, null);
        this.selfIncrease = selfIncrease;
    }

    public boolean isPrimaryKey() {
        return true;
    }

    public boolean isSelfIncrease() {
        return selfIncrease;
    }
}
