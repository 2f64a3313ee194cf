/*
 * Static helpers for reading table metadata and classifying column types.
 * checkColumnClassTypeFromSQL maps java.sql.Types to the CLASS_ constants, and
 * checkColumnTypeFromClass narrows those to a cube column type. getDefaultClassType goes back from
 * a cube type to a default class. getDBTable reads column metadata over a JDBC connection, while
 * getServerBITable and getServerDistinctValues load a server data set into a DataModel and scan
 * its values; all three log exceptions instead of throwing and release resources in finally
 * blocks. A synchronized counter tracks table-name translations and goes back to zero only through
 * resetTranslationCount.
 */
package com.fr.bi.util;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.file.DatasourceManager;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 读取数据表信息、判断列类型的工具
 */
public class BIDataUtils {

    /**
     * 列的值的类型
     */
    public static final int CLASS_INTEGER = 0;
    public static final int CLASS_LONG = 1;
    public static final int CLASS_DOUBLE = 2;
    public static final int CLASS_DECIMAL = 3;
    public static final int CLASS_DATE = 4;
    public static final int CLASS_STRING = 5;
    public static final int CLASS_BOOLEAN = 6;

    /**
     * 导入表间关联时导入的关联个数
     */
    private static int tableNameTranslatedCount = 0;

    /**
     * Private constructor; the class is used only through its static members.
     */
    private BIDataUtils() {
    }

    /**
     * @param sqlType java.sql.Types中的类型
     * @return 值的类型
     */
    public static int checkColumnClassTypeFromSQL(int sqlType) {
        // Unlisted types such as VARCHAR, CHAR and CLOB fall to CLASS_STRING; for example
        // Types.BIGINT gives CLASS_LONG (1).
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return CLASS_INTEGER;
            case Types.BIGINT:
                return CLASS_LONG;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return CLASS_DOUBLE;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return CLASS_DECIMAL;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return CLASS_DATE;
            case Types.BIT:
            case Types.BOOLEAN:
                return CLASS_BOOLEAN;
            default:
                return CLASS_STRING;
        }
    }

    /**
     * @param classType 值的类型
     * @return cube中的列类型：0数值 1字符串 3日期
     */
    public static int checkColumnTypeFromClass(int classType) {
        // All four numeric classes give 0 and dates give 3; boolean and string both give 1, so a
        // boolean column is stored with the string type.
        switch (classType) {
            case CLASS_INTEGER:
            case CLASS_LONG:
            case CLASS_DOUBLE:
            case CLASS_DECIMAL:
                return 0;
            case CLASS_DATE:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * @param type cube中的列类型
     * @return 这种列默认的值的类型
     */
    public static int getDefaultClassType(int type) {
        // Not an exact inverse of checkColumnTypeFromClass: type 0 comes back as CLASS_DOUBLE even
        // for an integer column, and any type other than 0 or 3 gives CLASS_STRING.
        if (type == 0) {
            return CLASS_DOUBLE;
        } else if (type == 3) {
            return CLASS_DATE;
        }
        return CLASS_STRING;
    }

    /**
     * 没有可用的BI许可时返回true
     */
    public static boolean isInvalid() {
        // Requires both an available license and support for the FS_BI feature; if either is
        // missing, the result is true.
        return !(VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FS_BI.support());
    }

    /**
     * The three counter methods share the class lock, so increments from several threads are not
     * lost.
     */
    public static synchronized void resetTranslationCount() {
        tableNameTranslatedCount = 0;
    }

    public static synchronized void addTableNameTranslatedCount() {
        tableNameTranslatedCount++;
    }

    public static synchronized int getTableNameTranslatedCount() {
        return tableNameTranslatedCount;
    }

    /**
     * 从数据连接读取表的列
     *
     * @return 读取失败时为null
     */
    public static BITable getDBTable(String dbName, String schema, String tableName, String dbLink) {
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = DatasourceManager.getInstance().getConnection(dbName).createConnection();
            // The value from OracleDialect.getDBLinkValue(dbLink) is appended to the table name,
            // and a null catalog means the catalog does not narrow the search.
            rs = conn.getMetaData().getColumns(null, schema, tableName + OracleDialect.getDBLinkValue(dbLink), null);
            BITable table = new BITable(schema, tableName);
            while (rs.next()) {
                // One column per metadata row, in the order the driver returns them, each keeping
                // its name, SQL type and size.
                table.addBIColumn(new BIColumn(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE")));
            }
            return table;
        } catch (Exception e) {
            // Any failure is logged and reported to the caller as null.
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            // Closed in finally so the resources are released on success and on failure; rs or
            // conn can still be null here when an earlier step failed.
            DBUtils.closeResultSet(rs);
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * 集群中的表也从同名的数据连接读取
     */
    public static BITable getClusterDBTable(String dbName, String schema, String tableName, String dbLink) {
        // Delegates unchanged to getDBTable.
        return getDBTable(dbName, schema, tableName, dbLink);
    }

    /**
     * 从服务器数据集读取列，列的类型由第一个不为空的值决定，字符串的长度取最长的值
     *
     * @return 没有这个数据集或读取失败时为null
     */
    public static BITable getServerBITable(String tableName) {
        TableData tableData = DatasourceManager.getInstance().getTableData(tableName);
        if (tableData == null) {
            return null;
        }
        DataModel model = null;
        try {
            model = tableData.createDataModel(Calculator.createCalculator());
            int columnCount = model.getColumnCount();
            int rowCount = model.getRowCount();
            BITable table = new BITable(null, tableName);
            for (int c = 0; c < columnCount; c++) {
                // Defaults for a column with no non-empty value: VARCHAR with size 1.
                int type = Types.VARCHAR;
                boolean typed = false;
                int size = 1;
                for (int r = 0; r < rowCount; r++) {
                    Object value = model.getValueAt(r, c);
                    // Both Java null and the platform's Primitive.NULL count as empty and affect
                    // neither type nor size.
                    if (value == null || value == Primitive.NULL) {
                        continue;
                    }
                    if (!typed) {
                        // Only the first non-empty value sets the type: Numbers give DOUBLE, Dates
                        // TIMESTAMP and anything else VARCHAR, so a column holding 3 and then "a"
                        // is DOUBLE.
                        type = value instanceof Number ? Types.DOUBLE : value instanceof Date ? Types.TIMESTAMP : Types.VARCHAR;
                        typed = true;
                    }
                    // Size is the longest toString over all non-empty values of any kind, e.g.
                    // values 7 and 123.5 give 5.
                    size = Math.max(size, value.toString().length());
                }
                table.addBIColumn(new BIColumn(model.getColumnName(c), type, size));
            }
            return table;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            // The model is released whether or not reading failed.
            release(model);
        }
    }

    /**
     * @return 服务器数据集中一列的不重复的值，按出现的顺序
     */
    public static JSONArray getServerDistinctValues(String tableName, BIDataColumn column) {
        JSONArray result = new JSONArray();
        TableData tableData = DatasourceManager.getInstance().getTableData(tableName);
        if (tableData == null) {
            return result;
        }
        DataModel model = null;
        try {
            model = tableData.createDataModel(Calculator.createCalculator());
            // The column is matched by exact name; with no match, the empty array is returned.
            int columnIndex = -1;
            for (int c = 0, len = model.getColumnCount(); c < len; c++) {
                if (model.getColumnName(c).equals(column.getFieldName())) {
                    columnIndex = c;
                    break;
                }
            }
            if (columnIndex < 0) {
                return result;
            }
            // LinkedHashSet drops duplicates by equals while keeping first-occurrence order, e.g.
            // a, b, a, c gives [a, b, c].
            Set<Object> values = new LinkedHashSet<Object>();
            for (int r = 0, len = model.getRowCount(); r < len; r++) {
                Object value = model.getValueAt(r, columnIndex);
                if (value != null && value != Primitive.NULL) {
                    values.add(value);
                }
            }
            for (Object value : values) {
                result.put(value);
            }
        } catch (Exception e) {
            // Errors are logged, and whatever result holds is returned, which is empty if the
            // failure came before the copy loop.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            release(model);
        }
        return result;
    }

    /**
     * Releases a model quietly: null is ignored and release exceptions are only logged, so
     * callers' finally blocks are not interrupted by them.
     */
    private static void release(DataModel model) {
        if (model != null) {
            try {
                model.release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
