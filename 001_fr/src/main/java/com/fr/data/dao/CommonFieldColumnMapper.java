/*
 * Maps a plain field to a column. The shorter constructors all end in the six-argument one. Each
 * argument they leave out gets a default: the column name is the field name, nullable is true and
 * the value mapper is null.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 普通字段和列的映射. 不给列名时列名与字段名相同, 不给能否为空时可以为空.
 */
public class CommonFieldColumnMapper extends FieldColumnMapper {

    public CommonFieldColumnMapper(String fieldName, int columnType, ColumnSize columnSize) {
        this(fieldName, columnType, fieldName, columnSize, true);
    }

    public CommonFieldColumnMapper(String fieldName, int columnType, ColumnSize columnSize, boolean nullable) {
        this(fieldName, columnType, fieldName, columnSize, nullable);
    }

    public CommonFieldColumnMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize, boolean nullable) {
        this(fieldName, columnType, columnName, columnSize, nullable, null);
    }

    public CommonFieldColumnMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
                                   boolean nullable, FCValueMapper valueMapper) {
        super(fieldName, columnType, columnName, columnSize, nullable, valueMapper);
    }
}
