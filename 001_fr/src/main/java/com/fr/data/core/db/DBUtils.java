/*
 * Static helpers around JDBC. They close resources without throwing (errors are only logged), find
 * a query's columns by running it capped at one row, recognise and run stored-procedure calls, and
 * check tables and columns through DatabaseMetaData. Metadata lookups try a name as given, then in
 * upper case, then in lower case, because databases store names in different cases. Callers own
 * the connections they pass in; only isExsitedTable opens and closes its own.
 */
package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogger;

import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 数据库操作的工具方法.
 */
public class DBUtils {

    private DBUtils() {
    }

    /**
     * 关闭连接, 连接为null或已关闭时什么都不做; 出错只记日志.
     */
    public static void closeConnection(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            // isClosed is checked first, so an already closed connection is not closed again.
            if (!conn.isClosed()) {
                conn.close();
            }
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeStatement(Statement stmt) {
        if (stmt == null) {
            return;
        }
        try {
            stmt.close();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs == null) {
            return;
        }
        try {
            rs.close();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 执行查询, 取结果的列名. 查询出错时为空数组.
     */
    public static String[] checkInColumnNames(Connection conn, String sql) {
        ColumnInformation[] infos;
        try {
            infos = checkInColumnInformation(conn, sql);
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // Errors are swallowed here, so an empty array can mean either a failing query or one
            // with no columns.
            return new String[0];
        }
        String[] names = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            names[i] = infos[i].getColumnName();
        }
        return names;
    }

    /**
     * 执行查询(最多取一行), 取结果各列的名字和类型.
     */
    public static ColumnInformation[] checkInColumnInformation(Connection conn, String sql) throws SQLException {
        Statement stmt = conn.createStatement();
        ResultSet rs = null;
        try {
            // Only the metadata is used, so one row is enough and the query stays cheap.
            stmt.setMaxRows(1);
            rs = stmt.executeQuery(sql);
            return checkInColumnInformationByMetaData(rs.getMetaData(), null, null);
        } finally {
            // The result set and statement are closed in reverse order of opening, even when
            // executeQuery or the metadata read throws. The ColumnInformation array is built
            // before closing, so it stays valid afterwards.
            closeResultSet(rs);
            closeStatement(stmt);
        }
    }

    /**
     * 从结果集的元数据取各列的名字和类型; 给了两种字符集时, 列名按它们转换.
     */
    public static ColumnInformation[] checkInColumnInformationByMetaData(ResultSetMetaData md, String originalCharsetName, String newCharsetName) throws SQLException {
        int count = md.getColumnCount();
        ColumnInformation[] infos = new ColumnInformation[count];
        for (int i = 0; i < count; i++) {
            // JDBC columns are numbered from 1. The label (an alias from AS) is preferred, and the
            // underlying column name is used when the driver gives no label.
            String name = md.getColumnLabel(i + 1);
            if (name == null || name.length() == 0) {
                name = md.getColumnName(i + 1);
            }
            infos[i] = new ColumnInformation(changeCharset(name, originalCharsetName, newCharsetName),
                    md.getColumnType(i + 1), md.getColumnTypeName(i + 1));
        }
        return infos;
    }

    /**
     * 把按originalCharsetName错读成的字符串按newCharsetName重新解码. 任一字符集为空时原样返回.
     */
    public static String changeCharset(String str, String originalCharsetName, String newCharsetName) {
        if (str == null || originalCharsetName == null || newCharsetName == null
                || originalCharsetName.length() == 0 || newCharsetName.length() == 0) {
            return str;
        }
        try {
            // Example: text that was decoded as ISO-8859-1 but really holds UTF-8 bytes is turned
            // back into bytes with the first charset and decoded again with the second.
            return new String(str.getBytes(originalCharsetName), newCharsetName);
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return str;
        }
    }

    /**
     * 把值绑定为语句的第index个参数, 按列的类型转换.
     */
    public static void applyColumnTypeValue(Dialect dialect, Connection conn, Table table, String columnName,
                                            PreparedStatement ps, int index, int columnType, Object value) throws SQLException {
        // The handler is looked up by column type in the dialect's factory, which is created once
        // per dialect and then reused.
        dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(columnType)).setValue(ps, index, value, columnType);
    }

    /**
     * 是不是调用存储过程的语句({call ...}或以call, exec开头).
     */
    public static boolean isProcedure(String sql) {
        if (sql == null) {
            return false;
        }
        // Matching ignores case and surrounding spaces. A leading brace is removed, so both "{call
        // p}" and "{? = call f}" count as procedure calls.
        String s = sql.trim().toLowerCase();
        if (s.startsWith("{")) {
            s = s.substring(1).trim();
            if (s.startsWith("?")) {
                return true;
            }
        }
        // The trailing space in each keyword stops words such as "callers" or "executed" from
        // matching; "select ..." gives false.
        return s.startsWith("call ") || s.startsWith("exec ") || s.startsWith("execute ");
    }

    /**
     * 调用存储过程, 返回 {语句, 结果集}.
     */
    public static Object[] remoteProcedureCall(Connection conn, String sql) throws SQLException {
        String s = sql.trim();
        if (!s.startsWith("{")) {
            String lower = s.toLowerCase();
            if (lower.startsWith("call ")) {
                // Only a bare call statement is wrapped in JDBC escape braces; exec and execute
                // statements go to prepareCall unchanged.
                s = "{" + s + "}";
            }
        }
        CallableStatement cs = conn.prepareCall(s);
        // The ok flag means the statement is closed only on failure. On success the caller
        // receives it still open and must close it along with the result set.
        boolean ok = false;
        try {
            boolean hasResult = cs.execute();
            ResultSet rs = hasResult ? cs.getResultSet() : null;
            // Update counts are skipped until a result set appears or the driver reports no more
            // results (getMoreResults is false and the update count is -1). rs can therefore still
            // be null when the procedure returns no result set.
            while (rs == null && (cs.getMoreResults() || cs.getUpdateCount() != -1)) {
                rs = cs.getResultSet();
            }
            ok = true;
            return new Object[]{cs, rs};
        } finally {
            if (!ok) {
                closeStatement(cs);
            }
        }
    }

    /**
     * 数据连接中有没有这张表(可带模式名, 如 schema.table).
     */
    public static boolean isExsitedTable(com.fr.data.impl.Connection database, String tableName) {
        Connection conn = null;
        try {
            conn = database.createConnection();
            return isExistedTable(conn, tableName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // Any failure, including a connection error, reports false, so false does not prove
            // the table is absent.
            return false;
        } finally {
            closeConnection(conn);
        }
    }

    /**
     * 连接的数据库中有没有这张表, 大小写按数据库的规则都试一遍.
     */
    public static boolean isExistedTable(Connection conn, String tableName) throws SQLException {
        String schema = null;
        String name = tableName;
        // The name is split at the last dot, so "s.t" gives schema s and name t. A dot at index 0
        // is not treated as a schema separator.
        int dot = tableName.lastIndexOf('.');
        if (dot > 0) {
            schema = tableName.substring(0, dot);
            name = tableName.substring(dot + 1);
        }
        DatabaseMetaData md = conn.getMetaData();
        String[] names = new String[]{name, name.toUpperCase(), name.toLowerCase()};
        // A null schema lets getTables match any schema. With a schema, every case of the name is
        // tried against every case of the schema, giving up to nine lookups.
        String[] schemas = schema == null ? new String[]{null} : new String[]{schema, schema.toUpperCase(), schema.toLowerCase()};
        for (int i = 0; i < names.length; i++) {
            for (int j = 0; j < schemas.length; j++) {
                // Views also count as existing tables.
                ResultSet rs = md.getTables(null, schemas[j], names[i], new String[]{"TABLE", "VIEW"});
                try {
                    if (rs.next()) {
                        return true;
                    }
                } finally {
                    rs.close();
                }
            }
        }
        return false;
    }

    /**
     * 表中已有的列名(大写).
     */
    public static java.util.Set getColumnNames(Connection conn, Table table) throws SQLException {
        java.util.Set set = new java.util.HashSet();
        DatabaseMetaData md = conn.getMetaData();
        String name = table.getName();
        String[] names = new String[]{name, name.toUpperCase(), name.toLowerCase()};
        // The loop stops at the first spelling that returns any columns, so a table found under
        // its given name is not looked up again.
        for (int i = 0; i < names.length && set.isEmpty(); i++) {
            ResultSet rs = md.getColumns(null, table.getSchema(), names[i], "%");
            try {
                while (rs.next()) {
                    // Column 4 of getColumns is COLUMN_NAME. Upper-casing it lets callers compare
                    // names without caring about case.
                    set.add(rs.getString(4).toUpperCase());
                }
            } finally {
                rs.close();
            }
        }
        return set;
    }
}
