/*
 * SQL Server dialect: bracket quoting, names kept in their given case, MAX-sized text and binary
 * types, BIT for booleans, DATETIME for timestamps and FLOAT for doubles, with all other types
 * left to the base mapping. It also builds TOP-n and OFFSET/FETCH paging SQL and reads procedure
 * text through OBJECT_DEFINITION.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL Server.
 */
public class MSSQLDialect extends Dialect {

    protected String openQuote() {
        return "[";
    }

    protected String closeQuote() {
        return "]";
    }

    protected String foldCase(String name) {
        return name;
    }

    protected String getLongTextType() {
        return "NVARCHAR(MAX)";
    }

    protected String getBlobType() {
        return "VARBINARY(MAX)";
    }

    protected String getBooleanType() {
        return "BIT";
    }

    public String getColumnTypeSQL(int type, int size, int scale) {
        if (type == java.sql.Types.TIMESTAMP) {
            return "DATETIME";
        }
        return super.getColumnTypeSQL(type, size, scale);
    }

    protected String getDoubleType() {
        return "FLOAT";
    }

    public String getIdentityColumnString(int type) {
        return "IDENTITY(1,1)";
    }

    public String getIdentitySelectString(String table, String column, int type) {
        // IDENT_CURRENT takes the table name as a string literal, so each single quote is doubled
        // to keep the literal closed. It reports the table's last identity value from any session,
        // not only this one.
        return "SELECT IDENT_CURRENT('" + table.replace("'", "''") + "')";
    }

    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.MSSQLDelegate";
    }

    public String getTopNRowSql(int n, Table table) {
        return "SELECT TOP " + n + " * FROM " + table2SQL(table);
    }

    /**
     * SQL Server只在ORDER BY之后接受OFFSET/FETCH; 不改变原查询的次序.
     */
    public String getRowRangeSql(String sql, int start, int end, String[] cols) {
        // start is a 0-based offset and end is inclusive; for example, start 10 and end 19 give
        // OFFSET 10 ROWS FETCH NEXT 10 ROWS ONLY. ORDER BY (SELECT NULL) meets the syntax rule
        // without naming a column.
        return "SELECT " + columnList(cols) + " FROM (" + sql + ") fr_range_t ORDER BY (SELECT NULL) OFFSET " + start
                + " ROWS FETCH NEXT " + (end - start + 1) + " ROWS ONLY";
    }

    public String getStoreProcedureText(Connection conn, String procedureName) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT OBJECT_DEFINITION(OBJECT_ID(?))");
        try {
            ps.setString(1, procedureName);
            ResultSet rs = ps.executeQuery();
            // An unknown object makes OBJECT_DEFINITION return NULL, which comes back as an empty
            // string, and an empty result gives an empty string too.
            return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
        } finally {
            ps.close();
        }
    }
}
