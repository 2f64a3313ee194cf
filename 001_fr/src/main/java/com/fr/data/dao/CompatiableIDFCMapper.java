/*
 * A common field-to-column mapping that also records the class of the object the field refers to.
 * The constructors pass every other argument to the superclass unchanged, and the shorter one
 * passes a null value mapper.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * 字段是另一个持久化对象, 列中只保存该对象的id. 没有给值映射时, 写入前先由会话保存该对象,
 * 读出时由会话按id载入.
 */
public class CompatiableIDFCMapper extends CommonFieldColumnMapper {
    /**
     * Set once at construction; there is no setter.
     */
    private Class referenceClass;

    public CompatiableIDFCMapper(Class referenceClass, String fieldName, int columnType, String columnName,
                                 ColumnSize columnSize, boolean nullable) {
        this(referenceClass, fieldName, columnType, columnName, columnSize, nullable, null);
    }

    public CompatiableIDFCMapper(Class referenceClass, String fieldName, int columnType, String columnName,
                                 ColumnSize columnSize, boolean nullable, FCValueMapper valueMapper) {
        super(fieldName, columnType, columnName, columnSize, nullable, valueMapper);
        this.referenceClass = referenceClass;
    }

    public Class getReferenceClass() {
        return referenceClass;
    }
}
