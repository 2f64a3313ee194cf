/*
 * Builds CREATE TABLE from columns collected in an inner table object. The SQL text comes from
 * that object's createTableSQL for the given dialect and is prepared with no parameters.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * CREATE TABLE语句.
 */
public class CreateTable extends AbstractDML {
    private TableObject tableObject = new TableObject();

    public CreateTable(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public void addColumn(String name, int type, int size) {
        tableObject.addColumn(name, type, new ColumnSize(size));
    }

    /**
     * @param primaryKey   是否主键
     * @param defaultValue 默认值的SQL写法, 可以为null
     * @param notNull      是否不能为空
     * @param selfIncrease 是否自增
     */
    public void addColumn(String name, int type, int size, Boolean primaryKey, String defaultValue,
                          Boolean notNull, Boolean selfIncrease) {
        // Each Boolean may be null and then counts as false; nullable is the negation of notNull,
        // so a null or FALSE notNull gives a nullable column.
        tableObject.addColumn(new Column(name, type, new ColumnSize(size), defaultValue,
                !Boolean.TRUE.equals(notNull), Boolean.TRUE.equals(primaryKey), Boolean.TRUE.equals(selfIncrease)));
    }

    public String toStatementSQLString(Dialect dialect) {
        return tableObject.createTableSQL(dialect);
    }

    protected PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException {
        return con.prepareStatement(toStatementSQLString(dialect));
    }

    /**
     * Non-static, so getTable reads the enclosing statement's table. initColumns does nothing, so
     * columns come only from addColumn.
     */
    private class TableObject extends AbstractTableObject {
        public Table getTable() {
            return table;
        }

        protected void initColumns() {
        }
    }
}
