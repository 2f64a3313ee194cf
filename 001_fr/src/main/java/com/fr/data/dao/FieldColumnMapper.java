/*
 * Describes how one object field maps to a table column: name, SQL type, size, nullability, and an
 * optional FCValueMapper. field2Value and value2Field delegate to that mapper, and pass values
 * through unchanged when it is null. The one-argument constructor leaves columnName null, which
 * makes isColumn false, so mappers built that way are kept out of table columns.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 对象的一个字段和表的一列(或一个关系)之间的映射.
 */
public abstract class FieldColumnMapper {
    protected String fieldName;
    protected int columnType;
    protected String columnName;
    protected ColumnSize columnSize;
    /**
     * Stays true for the one-argument constructor; the full constructor takes the value it is
     * given.
     */
    protected boolean nullable = true;
    protected FCValueMapper valueMapper;

    protected FieldColumnMapper(String fieldName) {
        this.fieldName = fieldName;
    }

    protected FieldColumnMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
                                boolean nullable, FCValueMapper valueMapper) {
        this.fieldName = fieldName;
        this.columnType = columnType;
        // A missing column name defaults to the field name and a missing size to a default
        // ColumnSize, so mappers built through this constructor count as columns.
        this.columnName = columnName == null ? fieldName : columnName;
        this.columnSize = columnSize == null ? new ColumnSize() : columnSize;
        this.nullable = nullable;
        this.valueMapper = valueMapper;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public boolean isNullable() {
        return nullable;
    }

    public FCValueMapper getValueMapper() {
        return valueMapper;
    }

    /**
     * 是否对应表中的一列; 关系映射不对应列.
     */
    public boolean isColumn() {
        // ObjectTableMapper.getColumnMappers uses this to choose which mappers become table
        // columns.
        return columnName != null;
    }

    public boolean isPrimaryKey() {
        return false;
    }

    /**
     * 字段值转为列值.
     */
    public Object field2Value(Object field) {
        return valueMapper == null ? field : valueMapper.field2Value(field);
    }

    /**
     * 列值转为字段值.
     */
    public Object value2Field(Object value) {
        return valueMapper == null ? value : valueMapper.value2Field(value);
    }

    public String toString() {
        return fieldName + "->" + columnName;
    }
}
