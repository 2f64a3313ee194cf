/*
 * Builds DELETE FROM for one table with an optional WHERE and binds the WHERE values from
 * parameter 1; with no WHERE, every row is deleted.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * DELETE语句, 没有WHERE时删除全表.
 */
public class Delete extends AbstractDML {
    private Where where;

    public Delete(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    public Delete(Table table, Where where, Dialect dialect) {
        super(table, dialect);
        this.where = where;
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public String toStatementSQLString(Dialect dialect) {
        // The WHERE text is appended with no separator of its own.
        return "DELETE FROM " + table.toStatementSQLString(dialect) + (where == null ? "" : where.toStatementSQLString(dialect));
    }

    protected PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException {
        PreparedStatement ps = con.prepareStatement(toStatementSQLString(dialect));
        try {
            if (where != null) {
                where.applyColumnTypeValue(dialect, con, table, ps, 1);
            }
        } catch (SQLException e) {
            // On a binding failure the statement is closed and any close error is dropped, so the
            // caller sees the original exception and the statement does not stay open.
            try {
                ps.close();
            } catch (SQLException ignore) {
            }
            throw e;
        }
        return ps;
    }
}
