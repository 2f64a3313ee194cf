/*
 * Base SQL dialect covering identifier quoting and case folding, column types for CREATE TABLE,
 * parameter binding, paging and counting SQL, and metadata reads for schemas, tables and procedure
 * parameters. Subclasses change it by overriding the protected hooks (quotes, foldCase, and the
 * long-text, blob, boolean and double types) or the public methods. column2SQL and table2SQL build
 * the identifier text, including in columnList and getIdentitySelectString, so the quoting rules
 * apply there too. The type-handler factory is created lazily per instance and then reused.
 */
package com.fr.data.core.db.dialect;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandlerFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一种数据库的SQL写法: 表名列名的写法, 建表用的列类型, 分页, 存储过程和元数据的读取.
 * 这里是各数据库共同的写法, 子类只改写不同之处.
 */
public abstract class Dialect {

    /**
     * 不加引号就不能作列名或表名的词.
     */
    private static final Set RESERVED = new HashSet(Arrays.asList(new String[]{
            "ALL", "AND", "ANY", "AS", "ASC", "BETWEEN", "BY", "CASE", "CHECK", "COLUMN", "CONSTRAINT",
            "CREATE", "CROSS", "CURRENT", "DEFAULT", "DELETE", "DESC", "DESCRIBE", "DISTINCT", "DROP", "ELSE",
            "END", "EXISTS", "FOR", "FOREIGN", "FROM", "FULL", "GRANT", "GROUP", "HAVING", "IN", "INDEX",
            "INNER", "INSERT", "INTO", "IS", "JOIN", "KEY", "LEFT", "LIKE", "LIMIT", "NOT", "NULL", "OF",
            "ON", "OR", "ORDER", "OUTER", "POSITION", "PRIMARY", "REFERENCES", "RIGHT", "ROW", "SELECT",
            "SET", "SOME", "TABLE", "THEN", "TO", "TRIGGER", "UNION", "UNIQUE", "UPDATE", "USER", "USING",
            "VALUE", "VALUES", "VIEW", "WHEN", "WHERE", "WITH", "LEVEL", "SIZE", "FILE", "COMMENT", "DATE",
            "TIME", "TIMESTAMP", "NUMBER", "MODE", "RANGE", "ROWS", "START", "TYPE", "COUNT", "SUM", "MIN", "MAX",
            "AVG", "DAY", "MONTH", "YEAR", "HOUR", "MINUTE", "SECOND", "INTERVAL", "EXCEPT", "INTERSECT",
            "NATURAL", "OVER", "PARTITION", "CALL", "CAST", "FETCH", "OFFSET", "PERIOD", "SYSTEM", "ACTION"
    }));

    /**
     * 存储过程参数的方向, 与StoreProcedure读的值相同.
     */
    private static final int PARAMETER_OUT = 2147483645;
    /**
     * These three direction codes are distinct values assigned from the JDBC procedure column
     * kinds below; any other parameter kind is treated as PARAMETER_IN.
     */
    private static final int PARAMETER_IN = 2147483646;
    private static final int PARAMETER_INOUT = 2147483647;

    /**
     * Created on the first call of buildSQLTypeHandlerFactory and returned on every later call.
     */
    private SQLTypeHandlerFactory handlerFactory;

    protected Dialect() {
    }

    /**
     * 列名的写法. 普通的名字原样写出(由数据库按自己的规则处理大小写); 保留字加引号,
     * 引号里的名字按数据库对未加引号名字的规则转换大小写, 两种写法指的是同一列;
     * 含其他字符的名字只能加引号写, 原样保持其大小写.
     */
    public String column2SQL(String columnName) {
        if (columnName == null) {
            return null;
        }
        // Examples with the default hooks: name stays name, order becomes "ORDER", and my col
        // becomes "my col" with its case and space kept.
        if (needQuote(columnName)) {
            return openQuote() + (isPlainName(columnName) ? foldCase(columnName) : columnName) + closeQuote();
        }
        return columnName;
    }

    /**
     * 表名的写法, 有模式名时为 schema.table.
     */
    public String table2SQL(Table table) {
        String name = column2SQL(table.getName());
        // An empty schema is treated the same as having none.
        if (table.getSchema() == null || table.getSchema().length() == 0) {
            return name;
        }
        return column2SQL(table.getSchema()) + "." + name;
    }

    protected boolean needQuote(String name) {
        // Reserved words are matched without regard to case, so select and Select are both quoted.
        return RESERVED.contains(name.toUpperCase()) || !isPlainName(name);
    }

    private static boolean isPlainName(String name) {
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Character.isLetterOrDigit also accepts non-ASCII letters, so accented or CJK names
            // are not quoted.
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#')) {
                return false;
            }
        }
        // A leading digit makes a name need quotes, so 1col is quoted. An empty name passes this
        // check and is written as it is.
        return !(name.length() > 0 && Character.isDigit(name.charAt(0)));
    }

    protected String openQuote() {
        return "\"";
    }

    protected String closeQuote() {
        return "\"";
    }

    /**
     * 数据库对未加引号的名字的大小写规则, 默认转为大写.
     */
    protected String foldCase(String name) {
        return name.toUpperCase();
    }

    /**
     * 建表时列的类型写法.
     *
     * @param type SQL类型(java.sql.Types)
     * @param size 长度, 不大于0时表示没有指定
     */
    public String getColumnTypeSQL(int type, int size, int scale) {
        switch (type) {
            case Types.VARCHAR:
            case Types.NVARCHAR:
                // Example: VARCHAR with size 50 gives VARCHAR(50); a size of 0 or less switches to
                // the dialect's long-text type.
                return size > 0 ? "VARCHAR(" + size + ")" : getLongTextType();
            case Types.CHAR:
            case Types.NCHAR:
                // CHAR gets length 1 when no size is given.
                return "CHAR(" + (size > 0 ? size : 1) + ")";
            case Types.LONGVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return getLongTextType();
            case Types.BIT:
                return "BIT";
            case Types.BOOLEAN:
                return getBooleanType();
            case Types.TINYINT:
            case Types.SMALLINT:
                return "SMALLINT";
            case Types.INTEGER:
                return "INTEGER";
            case Types.BIGINT:
                return "BIGINT";
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return getDoubleType();
            case Types.NUMERIC:
            case Types.DECIMAL:
                // A negative scale is clamped to 0. For example, size 10 with scale 2 gives
                // DECIMAL(10,2), and no size gives DECIMAL(19,4).
                return size > 0 ? "DECIMAL(" + size + "," + Math.max(scale, 0) + ")" : "DECIMAL(19,4)";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.BINARY:
            case Types.VARBINARY:
                return size > 0 ? "VARBINARY(" + size + ")" : getBlobType();
            case Types.BLOB:
            case Types.LONGVARBINARY:
                return getBlobType();
            default:
                // Unknown type codes are stored as text, with the same size rule as VARCHAR.
                return size > 0 ? "VARCHAR(" + size + ")" : getLongTextType();
        }
    }

    protected String getLongTextType() {
        return "CLOB";
    }

    protected String getBlobType() {
        return "BLOB";
    }

    protected String getBooleanType() {
        return "BOOLEAN";
    }

    protected String getDoubleType() {
        return "DOUBLE PRECISION";
    }

    /**
     * 自增列在列类型后面的写法.
     */
    public String getIdentityColumnString(int type) {
        return "GENERATED BY DEFAULT AS IDENTITY";
    }

    /**
     * 插入后能否用getIdentitySelectString读回刚插入的那一行: 只插入了一行时才能.
     *
     * @param insertCount 插入的行数
     * @return 能读回时返回true
     */
    public boolean isSupportQueryWhileInsert(int insertCount) {
        return insertCount == 1;
    }

    /**
     * 取刚插入的自增值的SQL.
     */
    public String getIdentitySelectString(String table, String column, int type) {
        // The statement reads the column's largest value. table is inserted as given, so the
        // caller must pass SQL that is already rendered, such as the output of table2SQL.
        return "SELECT MAX(" + column2SQL(column) + ") FROM " + table;
    }

    /**
     * 把值绑定为第index个参数; java.util.Date按Timestamp绑定, null按类型设空.
     */
    public void setParameter(PreparedStatement ps, int index, Object value, int type) throws SQLException {
        if (value == null) {
            // setNull takes the column type because a null value has no type of its own.
            ps.setNull(index, type);
        } else if (value instanceof java.util.Date && !(value instanceof java.sql.Date
                || value instanceof java.sql.Time || value instanceof Timestamp)) {
            // A plain java.util.Date is bound as a Timestamp so its time part is kept. The
            // java.sql date types are excluded and go to setObject unchanged.
            ps.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
        } else if (value instanceof Boolean && isNumberType(type)) {
            // Booleans bound to integer or decimal columns become 1 or 0; for any other column
            // type they go through setObject.
            ps.setInt(index, ((Boolean) value).booleanValue() ? 1 : 0);
        } else if (value instanceof Character) {
            // A Character is bound as a one-character string.
            ps.setString(index, value.toString());
        } else {
            ps.setObject(index, value);
        }
    }

    private static boolean isNumberType(int type) {
        return type == Types.INTEGER || type == Types.BIGINT || type == Types.SMALLINT
                || type == Types.TINYINT || type == Types.NUMERIC || type == Types.DECIMAL;
    }

    /**
     * 每次从数据库取的行数, 0表示用驱动的默认值.
     */
    public int getFetchSize() {
        return 0;
    }

    public SQLTypeHandlerFactory buildSQLTypeHandlerFactory() {
        if (handlerFactory == null) {
            handlerFactory = new SQLTypeHandlerFactory();
        }
        return handlerFactory;
    }

    /**
     * 计算查询行数的SQL.
     */
    public String getCountSql(String sql) {
        // The subquery gets an alias because a derived table in FROM generally needs one.
        return "SELECT COUNT(*) FROM (" + sql + ") fr_count_t";
    }

    /**
     * 取表的前n行的SQL.
     */
    public String getTopNRowSql(int n, Table table) {
        return "SELECT * FROM " + table2SQL(table) + " FETCH FIRST " + n + " ROWS ONLY";
    }

    /**
     * 取查询的第start到第end行(从0开始, 含两端)的SQL.
     *
     * @param cols 要取的列, 为空时取全部
     */
    public String getRowRangeSql(String sql, int start, int end, String[] cols) {
        // end - start + 1 is the number of rows, both ends included. For example, start 10 and end
        // 19 give OFFSET 10 ROWS FETCH NEXT 10 ROWS ONLY.
        return "SELECT " + columnList(cols) + " FROM (" + sql + ") fr_range_t OFFSET " + start
                + " ROWS FETCH NEXT " + (end - start + 1) + " ROWS ONLY";
    }

    /**
     * Each name goes through column2SQL, so reserved or unusual column names are quoted.
     */
    protected String columnList(String[] cols) {
        if (cols == null || cols.length == 0) {
            return "*";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cols.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(column2SQL(cols[i]));
        }
        return sb.toString();
    }

    /**
     * 定时调度(Quartz)访问这种数据库用的委托类.
     */
    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
    }

    /**
     * 数据库里的模式名.
     */
    public String[] getSchemas(Connection conn) throws SQLException {
        List list = new ArrayList();
        // Column 1 of getSchemas is TABLE_SCHEM.
        ResultSet rs = conn.getMetaData().getSchemas();
        try {
            while (rs.next()) {
                list.add(rs.getString(1));
            }
        } finally {
            rs.close();
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * 模式中的表, 含视图时也列出视图.
     */
    public TableProcedure[] getTableProcedure(Connection conn, String schema, boolean withView) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        String[] types = withView ? new String[]{"TABLE", "VIEW"} : new String[]{"TABLE"};
        List list = new ArrayList();
        // With a schema, the connection's current catalog narrows the search. With none, the
        // catalog is null, which JDBC treats as no restriction.
        ResultSet rs = md.getTables(schema == null ? null : conn.getCatalog(), schema, "%", types);
        try {
            while (rs.next()) {
                // Columns 2, 3 and 4 of getTables are TABLE_SCHEM, TABLE_NAME and TABLE_TYPE. Each
                // entry keeps this dialect for rendering its SQL name.
                list.add(new TableProcedure(rs.getString(2), rs.getString(3), rs.getString(4), this));
            }
        } finally {
            rs.close();
        }
        return (TableProcedure[]) list.toArray(new TableProcedure[list.size()]);
    }

    /**
     * 存储过程的源文本; 数据库不提供时为空串.
     */
    public String getStoreProcedureText(Connection conn, String procedureName) throws SQLException {
        return "";
    }

    /**
     * 存储过程声明的参数, 按元数据读出. 输入参数取给定的默认值.
     */
    public StoreProcedureParameter[] getStoreProcedureDeclarationParameters(Connection conn, String procedureName, String parameterDefaultValue) throws SQLException {
        String schema = null;
        String name = procedureName;
        // The name is split at the last dot, as for table names, so "pkg.proc" gives schema pkg
        // and name proc.
        int dot = procedureName.lastIndexOf('.');
        if (dot > 0) {
            schema = procedureName.substring(0, dot);
            name = procedureName.substring(dot + 1);
        }
        List list = new ArrayList();
        ResultSet rs = conn.getMetaData().getProcedureColumns(null, schema, name, "%");
        try {
            while (rs.next()) {
                // Column 5 is COLUMN_TYPE. Return values and result columns are skipped, so only
                // real parameters are listed.
                int columnType = rs.getShort(5);
                if (columnType == DatabaseMetaData.procedureColumnReturn || columnType == DatabaseMetaData.procedureColumnResult) {
                    continue;
                }
                int schemaType = columnType == DatabaseMetaData.procedureColumnOut ? PARAMETER_OUT
                        : columnType == DatabaseMetaData.procedureColumnInOut ? PARAMETER_INOUT : PARAMETER_IN;
                // Column 4 is the parameter name and column 6 its DATA_TYPE. Every listed
                // parameter, not only the inputs, gets parameterDefaultValue.
                list.add(new StoreProcedureParameter(rs.getString(4), parameterDefaultValue, schemaType, rs.getInt(6)));
            }
        } finally {
            rs.close();
        }
        return (StoreProcedureParameter[]) list.toArray(new StoreProcedureParameter[list.size()]);
    }
}
