/*
 * Writes INSERT with one placeholder per added column, in the order added, and binds the values
 * from parameter 1, so names and placeholders match.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * INSERT语句, 值作为参数绑定.
 */
public class Insert extends AbstractDML {
    private ColumnValues columns = new ColumnValues();

    public Insert(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public void addColumn(String columnName, int type, Object value) {
        columns.add(columnName, type, value);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String toStatementSQLString(Dialect dialect) {
        StringBuffer names = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(dialect.column2SQL(columns.getName(i)));
            marks.append('?');
        }
        // For example, columns a and b on table t give INSERT INTO t (a, b) VALUES (?, ?), with
        // names and table quoted as the dialect writes them.
        return "INSERT INTO " + table.toStatementSQLString(dialect) + " (" + names + ") VALUES (" + marks + ")";
    }

    protected PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException {
        // Checked before preparing, since an empty column list would give the invalid INSERT INTO
        // t () VALUES ().
        if (columns.size() == 0) {
            throw new SQLException("No column to insert.");
        }
        PreparedStatement ps = con.prepareStatement(toStatementSQLString(dialect));
        try {
            columns.apply(dialect, ps, 1);
        } catch (SQLException e) {
            // Closing before rethrowing keeps the statement from staying open; an error while
            // closing is dropped so the binding error surfaces.
            try {
                ps.close();
            } catch (SQLException ignore) {
            }
            throw e;
        }
        return ps;
    }
}
