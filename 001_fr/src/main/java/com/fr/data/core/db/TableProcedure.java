/*
 * A value object naming a table, view or procedure found in a database, together with the dialect
 * it was listed with, which renders its SQL name. Equality and hash use only schema, name and
 * type, so the same object listed through two dialects compares equal.
 */
package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

/**
 * 数据库里的一张表, 视图或存储过程: 模式名, 名字和类型("TABLE", "VIEW", "PROCEDURE").
 */
public class TableProcedure {
    private String schema;
    private String name;
    private String type;
    private Dialect dialect;

    public TableProcedure(String schema, String name, String type, Dialect dialect) {
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.dialect = dialect;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Dialect getDialect() {
        return dialect;
    }

    /**
     * 在SQL中引用它的写法, 没有方言时为 schema.name.
     */
    public String toSQL() {
        Table table = new Table(schema, name);
        // Example: with a dialect, schema s and name order give s."ORDER" under the default
        // quoting, because ORDER is reserved.
        return dialect == null ? table.toString() : dialect.table2SQL(table);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TableProcedure)) {
            return false;
        }
        TableProcedure other = (TableProcedure) obj;
        return java.util.Objects.equals(schema, other.schema) && java.util.Objects.equals(name, other.name)
                && java.util.Objects.equals(type, other.type);
    }

    public int hashCode() {
        return java.util.Objects.hash(schema, name, type);
    }

    public String toString() {
        // Shows only the name, without the schema.
        return name;
    }
}
