/*
 * Represents a directed relation from a primary-key field to a foreign-key field, each naming
 * connection, schema, table, dbLink and field. Unlike BITableFieldRelation, order matters: equals
 * compares primary with primary and foreign with foreign, and the match methods test one side
 * only. createJSON nests each side's JSON under the keys primary and foreign.
 */
package com.fr.bi.aconfig;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * 两张表之间有方向的关联：主键表的一个字段对应外键表的一个字段，主键字段的值不重复
 */
public class BITableRelation implements Serializable {
    private static final long serialVersionUID = -4380599339417567622L;

    private BITableField primaryKey;

    private BITableField foreignKey;

    public BITableRelation(BITableField primaryKey, BITableField foreignKey) {
        this.primaryKey = primaryKey;
        this.foreignKey = foreignKey;
    }

    /**
     * Builds both fields from five parts each, in the same order as the BITableField constructor.
     */
    public BITableRelation(String primaryDbName, String primarySchema, String primaryTableName, String primaryDbLink, String primaryFieldName,
                           String foreignDbName, String foreignSchema, String foreignTableName, String foreignDbLink, String foreignFieldName) {
        this(new BITableField(primaryDbName, primarySchema, primaryTableName, primaryDbLink, primaryFieldName),
                new BITableField(foreignDbName, foreignSchema, foreignTableName, foreignDbLink, foreignFieldName));
    }

    public BITableField getPrimaryKey() {
        return primaryKey;
    }

    public BITableField getForeignKey() {
        return foreignKey;
    }

    /**
     * @return 主键与外键在同一张表时返回true
     */
    public boolean isSelfRelation() {
        // Delegates to the inherited tableEquals, so a relation between two fields of one table
        // counts as a self relation.
        return primaryKey.tableEquals(foreignKey);
    }

    /**
     * @return 外键在这张表时返回true
     */
    public boolean matchForeignKey(String dbName, String schema, String tableName, String dbLink) {
        // Compares only the four table parts, so any field of that table matches; matchPrimaryKey
        // additionally requires the field name.
        return matchTable(foreignKey, dbName, schema, tableName, dbLink);
    }

    /**
     * @return 主键是这个字段时返回true
     */
    public boolean matchPrimaryKey(String dbName, String schema, String tableName, String dbLink, String fieldName) {
        return matchTable(primaryKey, dbName, schema, tableName, dbLink)
                && ComparatorUtils.equals(primaryKey.getFieldName(), fieldName);
    }

    private static boolean matchTable(BITableField field, String dbName, String schema, String tableName, String dbLink) {
        return ComparatorUtils.equals(field.getDbName(), dbName)
                && ComparatorUtils.equals(field.getSchema(), schema)
                && ComparatorUtils.equals(field.getTableName(), tableName)
                && ComparatorUtils.equals(field.getDBLink(), dbLink);
    }

    public JSONObject asJsonOfPrimaryKeyField() throws JSONException {
        return primaryKey.createJSON();
    }

    public JSONObject asJsonOfForeignKeyField() throws JSONException {
        return foreignKey.createJSON();
    }

    public JSONObject createJSON() throws JSONException {
        return new JSONObject()
                .put("primary", asJsonOfPrimaryKeyField())
                .put("foreign", asJsonOfForeignKeyField());
    }

    @Override
    public int hashCode() {
        // Order-sensitive: swapping primary and foreign usually changes the hash, in line with
        // equals, which does not treat the swap as equal.
        return 31 * primaryKey.hashCode() + foreignKey.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BITableRelation)) {
            return false;
        }
        BITableRelation other = (BITableRelation) obj;
        return ComparatorUtils.equals(primaryKey, other.primaryKey) && ComparatorUtils.equals(foreignKey, other.foreignKey);
    }

    @Override
    public String toString() {
        // Prints as primary->foreign using each field's own toString.
        return primaryKey + "->" + foreignKey;
    }

    /**
     * 关联中的一个字段
     */
    public static class BITableField extends com.fr.bi.data.BITableField {
        private static final long serialVersionUID = 6203446851520787125L;

        public BITableField() {
        }

        public BITableField(String dbName, String schema, String tableName, String dbLink, String fieldName) {
            super(dbName, schema, tableName, dbLink, fieldName);
        }
    }
}
