/*
 * Oracle dialect: maps JDBC types onto VARCHAR2 and NUMBER widths, uses BINARY_DOUBLE for doubles,
 * adds no identity clause, fetches 500 rows at a time and pages with ROWNUM. Stored procedure text
 * is put together from USER_SOURCE, and a static helper formats a database-link suffix for table
 * names.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Oracle.
 */
public class OracleDialect extends Dialect {

    /**
     * 表名后面的数据库链接写法: 有链接名时为 "@链接名", 否则为空串.
     */
    public static String getDBLinkValue(String dbLink) {
        // Surrounding blanks are trimmed; for example, " remote " gives "@remote", while null or
        // blank gives no suffix.
        return dbLink == null || dbLink.trim().length() == 0 ? "" : "@" + dbLink.trim();
    }

    public String getColumnTypeSQL(int type, int size, int scale) {
        switch (type) {
            case java.sql.Types.VARCHAR:
                // VARCHAR2 is used only up to 4000 here; for example, size 200 gives
                // VARCHAR2(200), while size 0, a negative size or 5000 falls back to the long-text
                // type.
                return size > 0 && size <= 4000 ? "VARCHAR2(" + size + ")" : getLongTextType();
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:
                return "NUMBER(10)";
            case java.sql.Types.BIGINT:
                return "NUMBER(19)";
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN:
                return "NUMBER(1)";
            case java.sql.Types.TIME:
                return "DATE";
            default:
                return super.getColumnTypeSQL(type, size, scale);
        }
    }

    protected String getDoubleType() {
        return "BINARY_DOUBLE";
    }

    public String getIdentityColumnString(int type) {
        return "";
    }

    public int getFetchSize() {
        return 500;
    }

    public String getCountSql(String sql) {
        // The derived table gets no alias, which Oracle accepts.
        return "SELECT COUNT(*) FROM (" + sql + ")";
    }

    public String getTopNRowSql(int n, Table table) {
        return "SELECT * FROM " + table2SQL(table) + " WHERE ROWNUM <= " + n;
    }

    public String getRowRangeSql(String sql, int start, int end, String[] cols) {
        // ROWNUM is 1-based and assigned before the outer filter, so the inner query caps the rows
        // and the outer query drops the first start rows. For example, start 10 and end 19 keep
        // ROWNUM 11 to 20, which are the 10 rows at 0-based positions 10 to 19.
        return "SELECT " + columnList(cols) + " FROM (SELECT fr_range_t.*, ROWNUM fr_rn FROM (" + sql
                + ") fr_range_t WHERE ROWNUM <= " + (end + 1) + ") WHERE fr_rn > " + start;
    }

    /**
     * 从USER_SOURCE读存储过程的源文本.
     */
    public String getStoreProcedureText(Connection conn, String procedureName) throws SQLException {
        PreparedStatement ps = conn.prepareStatement("SELECT TEXT FROM USER_SOURCE WHERE NAME = ? ORDER BY LINE");
        try {
            // USER_SOURCE stores unquoted names in upper case, and ordering by LINE rebuilds the
            // source; no rows give an empty string.
            ps.setString(1, procedureName.toUpperCase());
            ResultSet rs = ps.executeQuery();
            StringBuffer sb = new StringBuffer();
            while (rs.next()) {
                sb.append(rs.getString(1));
            }
            return sb.toString();
        } finally {
            ps.close();
        }
    }
}
