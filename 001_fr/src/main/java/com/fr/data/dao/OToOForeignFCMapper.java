/*
 * Extends a plain column mapping with two settings that other code reads through the getters: the
 * class whose object the column refers to, and whether deleting that object also deletes the
 * referencing one.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 字段保存另一个类的对象的id(一对一外键). cascadeDelete时, 删除被引用的对象会一并删除引用它的对象.
 */
public class OToOForeignFCMapper extends CommonFieldColumnMapper {
    private Class foreignClass;
    /**
     * Set only by the constructor; there is no setter.
     */
    private boolean cascadeDelete;

    public OToOForeignFCMapper(String fieldName, int columnType, String columnName, ColumnSize columnSize,
                               boolean nullable, Class foreignClass, boolean cascadeDelete) {
        super(fieldName, columnType, columnName, columnSize, nullable);
        this.foreignClass = foreignClass;
        this.cascadeDelete = cascadeDelete;
    }

    public Class getForeignClass() {
        return foreignClass;
    }

    public boolean isCascadeDelete() {
        return cascadeDelete;
    }
}
