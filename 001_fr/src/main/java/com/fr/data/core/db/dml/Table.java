/*
 * Identifies a table by an optional schema and a name. Writing the SQL is left to the dialect,
 * while equality and hashing compare both parts.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

/**
 * 数据库中的一张表: 模式名(可以为空)和表名.
 */
public class Table {
    private String schema;
    private String name;

    public Table(String name) {
        this(null, name);
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /**
     * 按方言写出的表名, 带模式名时为 schema.table.
     */
    public String toStatementSQLString(Dialect dialect) {
        return dialect.table2SQL(this);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Table)) {
            return false;
        }
        Table other = (Table) obj;
        // A null schema and an empty schema count as different here, although toString prints both
        // as the bare name.
        return java.util.Objects.equals(schema, other.schema) && java.util.Objects.equals(name, other.name);
    }

    public int hashCode() {
        return java.util.Objects.hash(schema, name);
    }

    public String toString() {
        // For example, schema s and name t give s.t, and a null or empty schema gives t.
        return schema == null || schema.length() == 0 ? name : schema + "." + name;
    }
}
