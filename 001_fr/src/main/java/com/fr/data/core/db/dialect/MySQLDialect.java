/*
 * MySQL and MariaDB dialect: backtick quoting, names left in their given case, LONGTEXT, LONGBLOB
 * and BIT types, AUTO_INCREMENT identities read back with LAST_INSERT_ID(), a streaming fetch
 * size, LIMIT-based paging, and procedure text read through SHOW CREATE PROCEDURE.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * MySQL及MariaDB.
 */
public class MySQLDialect extends Dialect {

    protected String openQuote() {
        return "`";
    }

    protected String closeQuote() {
        return "`";
    }

    protected String foldCase(String name) {
        return name;
    }

    protected String getLongTextType() {
        return "LONGTEXT";
    }

    protected String getBlobType() {
        return "LONGBLOB";
    }

    protected String getBooleanType() {
        return "BIT";
    }

    public String getIdentityColumnString(int type) {
        return "AUTO_INCREMENT";
    }

    public String getIdentitySelectString(String table, String column, int type) {
        return "SELECT LAST_INSERT_ID()";
    }

    /**
     * MySQL的驱动只有在fetchSize为Integer.MIN_VALUE时才逐行读取结果.
     */
    public int getFetchSize() {
        return Integer.MIN_VALUE;
    }

    public String getTopNRowSql(int n, Table table) {
        return "SELECT * FROM " + table2SQL(table) + " LIMIT " + n;
    }

    public String getRowRangeSql(String sql, int start, int end, String[] cols) {
        // Uses LIMIT offset, count with a 0-based start and an inclusive end; for example, start
        // 10 and end 19 give LIMIT 10, 10.
        return "SELECT " + columnList(cols) + " FROM (" + sql + ") fr_range_t LIMIT " + start + ", " + (end - start + 1);
    }

    public String getStoreProcedureText(Connection conn, String procedureName) throws SQLException {
        Statement st = conn.createStatement();
        try {
            // The name is quoted with the dialect's column quoting rather than bound, because
            // identifiers cannot be placeholders. The third result column holds the CREATE text,
            // and no row gives an empty string.
            ResultSet rs = st.executeQuery("SHOW CREATE PROCEDURE " + column2SQL(procedureName));
            return rs.next() ? rs.getString(3) : "";
        } finally {
            st.close();
        }
    }
}
