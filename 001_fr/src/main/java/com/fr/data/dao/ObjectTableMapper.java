/*
 * Holds the full mapping of one class to one table: the table, the field mappers, the unique-key
 * and index field groups, and a version number. JDBCDAOManager reads it to find the mapper for a
 * class and to build table columns from getColumnMappers. It builds relation tables from
 * getRelationMappers and getRelationTable, and indexes from getIndexKeys. Lookups scan the mapper
 * array each time, and nothing is cached, so setters take effect at once.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个类和一张表之间的映射: 表, 各字段与列(或关系)的映射, 唯一约束和索引.
 */
public class ObjectTableMapper {
    private Class objectClass;
    private Table table;
    /**
     * Kept non-null: the initializer and setFieldColumnMappers replace null with an empty array,
     * so the scans below need no null check on the array.
     */
    private FieldColumnMapper[] fieldColumnMappers = new FieldColumnMapper[0];
    /**
     * 每组字段的值在表中不能重复.
     */
    private String[][] uniqueKeys;
    /**
     * 每组字段建一个索引.
     */
    private String[][] indexKeys;
    /**
     * 表结构的版本.
     */
    private int version;

    public ObjectTableMapper() {
    }

    public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldColumnMappers) {
        this(objectClass, table, fieldColumnMappers, null, null);
    }

    /**
     * Goes through the five-argument constructor with no unique or index keys, then sets the
     * version; the other constructors leave it at 0.
     */
    public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldColumnMappers, int version) {
        this(objectClass, table, fieldColumnMappers, null, null);
        this.version = version;
    }

    public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldColumnMappers,
                             String[][] uniqueKeys, String[][] indexKeys) {
        this.objectClass = objectClass;
        this.table = table;
        setFieldColumnMappers(fieldColumnMappers);
        this.uniqueKeys = uniqueKeys;
        this.indexKeys = indexKeys;
    }

    public Class getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(Class objectClass) {
        this.objectClass = objectClass;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        return fieldColumnMappers;
    }

    public void setFieldColumnMappers(FieldColumnMapper[] fieldColumnMappers) {
        this.fieldColumnMappers = fieldColumnMappers == null ? new FieldColumnMapper[0] : fieldColumnMappers;
    }

    public String[][] getUniqueKeys() {
        return uniqueKeys;
    }

    public String[][] getIndexKeys() {
        return indexKeys;
    }

    public int getVersion() {
        return version;
    }

    /**
     * 主键的映射, 没有时为null.
     */
    public PrimaryKeyFCMapper getPrimaryKeyMapper() {
        // Returns the first PrimaryKeyFCMapper in array order.
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i] instanceof PrimaryKeyFCMapper) {
                return (PrimaryKeyFCMapper) fieldColumnMappers[i];
            }
        }
        return null;
    }

    /**
     * 对应列的映射(不含关系).
     */
    public FieldColumnMapper[] getColumnMappers() {
        // Keeps array order, which is the order in which MapperTable adds the columns.
        List list = new ArrayList();
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].isColumn()) {
                list.add(fieldColumnMappers[i]);
            }
        }
        return (FieldColumnMapper[]) list.toArray(new FieldColumnMapper[list.size()]);
    }

    /**
     * 关系的映射.
     */
    public RelationFCMapper[] getRelationMappers() {
        // Keeps array order; JDBCDAOManager picks the many-to-many entries from this list to
        // create and drop relation tables.
        List list = new ArrayList();
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i] instanceof RelationFCMapper) {
                list.add(fieldColumnMappers[i]);
            }
        }
        return (RelationFCMapper[]) list.toArray(new RelationFCMapper[list.size()]);
    }

    /**
     * 按字段名(不分大小写)或列名找映射, 没有时为null.
     */
    public FieldColumnMapper getFieldColumnMapper(String fieldName) {
        // An exact field-name match anywhere wins over any case-insensitive match, so a field
        // "name" is found before another field whose column is "NAME".
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i].getFieldName().equals(fieldName)) {
                return fieldColumnMappers[i];
            }
        }
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            FieldColumnMapper m = fieldColumnMappers[i];
            // Each mapper is checked by field name ignoring case, then by column name ignoring
            // case, and the first mapper that matches either is taken; relation mappers match only
            // by field name, since they have no column.
            if (m.getFieldName().equalsIgnoreCase(fieldName)
                    || (m.isColumn() && m.getColumnName().equalsIgnoreCase(fieldName))) {
                return m;
            }
        }
        return null;
    }

    /**
     * 多对多关系的关系表, 与本表在同一个模式中.
     */
    public Table getRelationTable(MToMRelationFCMapper mapper) {
        // The name depends only on the classes involved, so mappers on either side of a relation
        // get the same table name.
        return new Table(table.getSchema(), mapper.getRelationTableName(objectClass));
    }

    public String toString() {
        return (objectClass == null ? "" : objectClass.getName()) + "->" + table;
    }
}
