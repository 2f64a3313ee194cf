/*
 * Writes UPDATE with one "column = ?" per added column and an optional WHERE. It then binds the
 * SET values from parameter 1 and the WHERE values right after them, in the order the text places
 * them.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * UPDATE语句: 先绑定SET各列的值, 再绑定WHERE的值.
 */
public class Update extends AbstractDML {
    private ColumnValues columns = new ColumnValues();
    private Where where;

    public Update(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    public Update(Table table, Where where, Dialect dialect) {
        super(table, dialect);
        this.where = where;
    }

    public void addColumn(String columnName, int type, Object value) {
        columns.add(columnName, type, value);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public Where getWhere() {
        return where;
    }

    public String toStatementSQLString(Dialect dialect) {
        StringBuffer sb = new StringBuffer("UPDATE ").append(table.toStatementSQLString(dialect)).append(" SET ");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // For example, columns a and b on t give UPDATE t SET a = ?, b = ?, with quoting as
            // the dialect writes it.
            sb.append(dialect.column2SQL(columns.getName(i))).append(" = ?");
        }
        if (where != null) {
            sb.append(where.toStatementSQLString(dialect));
        }
        return sb.toString();
    }

    protected PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException {
        // An empty SET list would be invalid SQL, so the call fails before a statement is
        // prepared.
        if (columns.size() == 0) {
            throw new SQLException("No column to update.");
        }
        PreparedStatement ps = con.prepareStatement(toStatementSQLString(dialect));
        try {
            // The returned index continues the numbering; for example, two SET columns leave the
            // WHERE values starting at 3.
            int next = columns.apply(dialect, ps, 1);
            if (where != null) {
                where.applyColumnTypeValue(dialect, con, table, ps, next);
            }
        } catch (SQLException e) {
            // Closing releases the statement after a binding failure; any close error is swallowed
            // so the original exception is rethrown.
            try {
                ps.close();
            } catch (SQLException ignore) {
            }
            throw e;
        }
        return ps;
    }
}
