/*
 * Base for single-table statements. createPreparedStatement checks the table, resolves a missing
 * dialect from the connection and then lets the subclass prepare and bind. execute runs that
 * statement as an update and closes it.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 对一张表的SQL语句. 子类写出语句并生成绑定好参数的PreparedStatement.
 */
public abstract class AbstractDML {
    protected Table table;
    protected Dialect dialect;

    protected AbstractDML(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    public Table getTable() {
        return table;
    }

    public Dialect getDialect() {
        return dialect;
    }

    /**
     * 生成PreparedStatement, 没有表时抛出SQLException.
     */
    public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
        if (table == null) {
            throw new SQLException("No table.");
        }
        if (dialect == null) {
            // The detected dialect is stored in the field, so later statements from this object
            // reuse it without asking the connection again.
            dialect = DialectFactory.generateDialect(con);
        }
        return createPreparedStatementByValidatedParameters(con);
    }

    protected abstract PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException;

    /**
     * 执行语句, 返回影响的行数.
     */
    public int execute(Connection con) throws SQLException {
        PreparedStatement ps = createPreparedStatement(con);
        try {
            return ps.executeUpdate();
        } finally {
            // Closed whether or not executeUpdate throws.
            ps.close();
        }
    }
}
