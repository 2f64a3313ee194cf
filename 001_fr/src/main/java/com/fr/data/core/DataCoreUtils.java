/*
 * Static helpers shared by the data layer: locating columns by name, building SELECT text, reading
 * JDBC values, and encoding values as strings with a type suffix and back. They also resolve a
 * data set name to a TableData or live DataModel, trying the calculator's own source before the
 * global DatasourceManager and, for stored procedures, matching name prefixes split on "_". Schema
 * and table/view/procedure listings per connection are cached in static maps filled on first
 * request from the environment provider. The refresh methods reload or drop entries so that the
 * next lookup queries again.
 */
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.base.TableDataNameObserver;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.util.function.DataFunction;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleTypes;

/**
 * 小工具类
 */
public class DataCoreUtils {

    /**
     * Cache keyed by connection whose value is the String[] of schema names; a null provider
     * result is stored as an empty array so the connection is not queried again.
     */
    private static Map schemaMap = new HashMap();//Connection -> schemas

    /**
     * Each value is itself a map from schema name to the TableProcedure[] returned for type TABLE,
     * so lookups are two-level: connection, then schema.
     */
    private static Map tableMap = new HashMap();//Connection -> {schema -> table}

    /**
     * Same two-level layout as tableMap, filled for type VIEW.
     */
    private static Map viewMap = new HashMap();//Connection -> {schema -> view}

    /**
     * Same two-level layout, filled for type PROCEDURE by getTables or seeded whole through
     * putProcedureMap.
     */
    private static Map procedureMap = new HashMap();//Connection -> {schema -> procedure}

    /**
     * Exclusive upper bound for the numeric suffix tried by getOnlyColumnName, so suffixes run
     * from 2 to 1199.
     */
    private static final int NUM = 1200;

    /**
     * Only static members are offered, so instances are not created.
     */
    private DataCoreUtils() {
    }

    /**
     * 取得列的key
     *
     * @param tableData 数据表格
     * @param text      列名
     * @return 列索引, 找不到时返回-1
     */
    public static int getColumnIndexByName(DataModel tableData, String text) throws TableDataException {
        // Scans columns in order and returns the first match, so with duplicate names the lowest
        // index wins.
        int columnCount = tableData.getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            if (ComparatorUtils.tableDataColumnNameEquals(tableData.getColumnName(columnIndex), text)) {
                return columnIndex;
            }
        }

        return -1;
    }



    /**
     * 获取Oracle数据库类型
     *
     * @param columnType OracleTypes中的类型字符串
     * @return columnType在OracleTypes中所对应的int
     */
    public static int calculateOracleType(String columnType) {
        try {
            // Looks up a public static constant of OracleTypes by reflection, upper-casing the
            // name first so "varchar" and "VARCHAR" give the same value.
            Field field = OracleTypes.class.getDeclaredField(columnType.toUpperCase());
            return field.getInt(OracleTypes.class);

        } catch (Exception e) {
            // Any failure lands here, whether the name is not a field, columnType is null
            // (NullPointerException) or the field cannot be read.
            return -10; // 默认为String
        }
    }

    /**
     * 取得Function的显示名称
     *
     * @param function 内置函数
     * @return Function的名称
     */
    public static String getFunctionDisplayName(DataFunction function) {
        if (function == null) {
            return "";
        }
        // Builds the localisation key from the simple class name with its trailing "Function" cut
        // off; e.g. "a.b.SumFunction" gives "Sum" and the key "DataFunction-Sum".
        String className = function.getClass().getName();
        int lastDotIndex = className.lastIndexOf(".");
        // Moves past the dot so the package prefix is dropped; a class with no package keeps the
        // whole name from index 0.
        if (lastDotIndex != -1) {
            lastDotIndex++;
        } else {
            lastDotIndex = 0;
        }

        StringBuffer interString = new StringBuffer("DataFunction-");
        interString.append(className.substring(lastDotIndex, className.length() - "Function".length()));

        return Inter.getLocText(interString.toString());
    }

    /**
     * 创建[schema].[table]形式的SELECT子句串
     */
    public static String createSelectSQL(String schema, String table,
                                         Dialect dialect) {
        return createSelectSQL(new Table(schema, table), dialect);
    }

    public static String createSelectSQL(String schema, String table) {
        // Passes a null dialect, leaving the Select to work without dialect-specific quoting.
        return createSelectSQL(new Table(schema, table), null);
    }

    /**
     * 创建[schema].[table]形式的SELECT子句串
     */
    public static String createSelectSQL(Table table, Dialect dialect) {
        return createSelectSQL(table, null, dialect);
    }

    /**
     * 创建[schema].[table]形式的SELECT子句串
     */
    public static String createSelectSQL(Table table, String[] columnNames, Dialect dialect) {

        Select ss = new Select(table, dialect);
        // A null columnNames array is treated as zero columns, so no names are added to the
        // Select.
        for (int i = 0, len = columnNames == null ? 0 : columnNames.length; i < len; i++) {
            ss.addColumnName(columnNames[i]);
        }

        return ss.toNormalSQLString();
    }


    /**
     * 把ResultSet中的值转为Object，考虑字符集转换的问题
     */
    public static Object getResultSetObject(ResultSet rs, int columnType, int column,
                                            String originalCharsetName, String newCharsetName, Dialect dialect,
                                            SQLTypeHandler sqlTypeHandler, boolean needCharsetChange) throws SQLException {
        // Reads the raw value through the handler first, then converts the charset only for String
        // results; every other non-null value is returned unchanged.
        Object returnObj = getResultSetObject(rs, columnType, column, dialect, sqlTypeHandler);
        if (needCharsetChange && returnObj instanceof String) {
            return DBUtils.changeCharset((String) returnObj, originalCharsetName, newCharsetName);
        } else {
            // A null column value is replaced by Primitive.NULL so callers can tell a read SQL
            // NULL from a missing value.
            return returnObj == null ? Primitive.NULL : returnObj;
        }
    }

    public static TableData getClonedTableData(DatasourceManager datasourceManager, String tableDataName) throws Exception {
        return datasourceManager.getTableData(tableDataName);
    }

    public static Object getResultSetObject(ResultSet rs, int columnType, int column, Dialect dialect,
                                            SQLTypeHandler sqlTypeHandler) throws SQLException {
        // Value extraction is fully delegated to the handler, which chooses the getter from the
        // column type.
        return sqlTypeHandler.getValue(rs, column, columnType);
    }


    /**
     * 将对象写为带类型后缀的字符串
     */
    public static String writeDictObject(Object obj) {

        if (obj == null) {
            // The token "null:null" is what readDictObject turns back into null.
            return "null:null";
        }

        if (obj instanceof String) {
            // Strings get no suffix, so they read back as themselves unless they happen to end in
            // one of the recognised suffixes.
            return (String) obj;
        } else if (obj instanceof Number) {
            if (obj instanceof Integer) {
                // Each number class gets its own suffix so readDictObject can rebuild the same
                // class; e.g. Integer 5 becomes "5:I", BigDecimal 1.5 becomes "1.5:BD".
                return obj + ":I";
            } else if (obj instanceof Long) {
                return obj + ":L";
            } else if (obj instanceof Float) {
                return obj + ":F";
            } else if (obj instanceof Double) {
                return obj + ":D";
            } else if (obj instanceof BigInteger) {
                return obj + ":BI";
            } else if (obj instanceof BigDecimal) {
                return obj + ":BD";
            }
        } else if (obj instanceof Boolean) {
            return obj + ":B";
        } else if (obj instanceof Date) {
            // Dates are written with DateUtils.DATEFORMAT2 and read back through
            // DateUtils.object2Date.
            return DateUtils.DATEFORMAT2.format((Date) obj) + ":DT";
        }

        // Numbers of other classes, such as Short, and any other object fall through to plain
        // toString with no suffix.
        return obj.toString();
    }

    public static Object readDictObject(String str) {
        Object res = str;
        // Only strings containing a colon are decoded; anything else, including null, is returned
        // as given.
        if (str != null && str.matches(".*:.*")) {
            if (str.equals("null:null")) {
                return null;
            }
            try {
                // Strips the suffix length (2 or 3 characters) before parsing; e.g. "42:L" becomes
                // Long 42.
                if (str.endsWith(":I")) {
                    res = Integer.valueOf(str.substring(0, str.length() - 2));
                } else if (str.endsWith(":L")) {
                    res = Long.valueOf(str.substring(0, str.length() - 2));
                } else if (str.endsWith(":F")) {
                    res = Float.valueOf(str.substring(0, str.length() - 2));
                } else if (str.endsWith(":D")) {
                    res = Double.valueOf(str.substring(0, str.length() - 2));
                } else if (str.endsWith(":BI")) {
                    res = new BigInteger(str.substring(0, str.length() - 3));
                } else if (str.endsWith(":BD")) {
                    res = new BigDecimal(str.substring(0, str.length() - 3));
                }
            } catch (NumberFormatException e) {
                // A suffix with an unparsable body, such as "abc:I", leaves the original string as
                // the result.
                res = str;
            }
            // Checked outside the try because Boolean.valueOf and the date parse do not throw
            // NumberFormatException; ":BI" and ":BD" strings never end with ":B", so the branches
            // do not overlap.
            if (str.endsWith(":B")) {
                res = Boolean.valueOf(str.substring(0, str.length() - 2));
            } else if (str.endsWith(":DT")) {
                res = DateUtils.object2Date(str.substring(0, str.length() - 3), true);
            }
        }
        return res;
    }

    public static Object getTableDataValue(DataModel rs,
                                           int row, int column) {
        // Column -1 is a pseudo column for the row number and anything lower has no value.
        if (column < -1) {
            return null;
        }

        try {
            // Row numbers are 1-based, so row 0 with column -1 gives 1.
            return column == -1 ? new Integer(row + 1) : rs.getValueAt(row, column);
        } catch (TableDataException e) {
            // Read errors are logged and the method answers null instead of throwing.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    public static String getOnlyColumnName(List columnNameList, String columnName) {
        // Spaces become underscores before the uniqueness check, so "my col" is compared as
        // "my_col".
        columnName = StableUtils.replaceAllString(columnName, " ", "_");
        if (columnNameList.contains(columnName)) {

            // Tries "_2", "_3", ... until a free name is found; with "my_col" and "my_col_2"
            // already present the result is "my_col_3". If every suffix up to 1199 is taken, the
            // loop ends and the base name is returned.
            for (int i = 2; i < NUM; i++) {
                String currentColumnName = columnName + "_" + i;
                if (!columnNameList.contains(currentColumnName)) {
                    return currentColumnName;
                }
            }
        }
        return columnName;
    }

    public static String[] getDatabaseSchema(Connection database) {
        // Returns the cached array when present; only a miss calls the environment provider.
        String[] schema = (String[]) schemaMap.get(database);
        if (schema == null) {
            try {
                schema = GeneralContext.getEnvProvider().getTableSchema(database);
                if (schema == null) {
                    schema = new String[0];
                }
                // The result is cached only on success; after an exception nothing is stored, so
                // the method returns null and the next call asks the provider again.
                schemaMap.put(database, schema);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return schema;
    }

    /**
     * Queries the provider unconditionally and overwrites the cached schema list; on failure the
     * old entry stays in place.
     */
    public static void refreshSchema(Connection database) {
        try {
            String[] schema = GeneralContext.getEnvProvider().getTableSchema(database);
            if (schema == null) {
                schema = new String[0];
            }
            schemaMap.put(database, schema);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Returns the tables, views or procedures of one schema, served from the cache that matches
     * type; an unrecognised type returns null without touching the provider.
     */
    public static TableProcedure[] getTables(Connection database, String type, String schema, boolean isOracleSystemSpace) throws Exception {
        tableMap.clear();
        Map usedMap = null;
        if (ComparatorUtils.equals(type, "TABLE")) {
            usedMap = tableMap;
        } else if (ComparatorUtils.equals(type, "VIEW")) {
            usedMap = viewMap;
        } else if (ComparatorUtils.equals(type, "PROCEDURE")) {
            usedMap = procedureMap;
        } else {
            return null;
        }

        // For Oracle system space the provider is asked for "ALLTABLE", but the result is still
        // cached under tableMap.
        if (isOracleSystemSpace && ComparatorUtils.equals(type, "TABLE")) {
            type = "ALLTABLE";
        }
        Map schemaTableMap = (Map) usedMap.get(database);

        TableProcedure[] sqlTableObj = null;
        // First request for this connection: a new schema map is created holding just this
        // schema's result.
        if (schemaTableMap == null) {
            HashMap schemaTableProcedureMap = new HashMap();
            sqlTableObj = GeneralContext.getEnvProvider().getTableProcedure(database, type, schema);
            if (sqlTableObj == null) {
                sqlTableObj = new TableProcedure[0];
            }
            schemaTableProcedureMap.put(schema, sqlTableObj);
            usedMap.put(database, schemaTableProcedureMap);
        } else {
            // Connection already cached: only a schema not yet present triggers a provider call,
            // and a null result is stored as an empty array.
            sqlTableObj = (TableProcedure[]) schemaTableMap.get(schema);
            if (sqlTableObj == null) {
                sqlTableObj = GeneralContext.getEnvProvider().getTableProcedure(database, type, schema);
                if (sqlTableObj == null) {
                    sqlTableObj = new TableProcedure[0];
                }
                schemaTableMap.put(schema, sqlTableObj);
                usedMap.put(database, schemaTableMap);
            }
        }

        return sqlTableObj;
    }

    /**
     * Returns a list built from per-schema TableProcedure[] entries for the connection. When no
     * cached map exists the whole list comes from the provider.
     */
    public static List getProcedures(Connection datasource, String[] schemas, boolean isOracle) throws Exception {
        procedureMap.clear();
        Map schemaTableMap = (Map) procedureMap.get(datasource);
        List sqlTableObjs = null;
        if (schemaTableMap == null) {
            sqlTableObjs = GeneralContext.getEnvProvider().getProcedures(datasource, schemas, isOracle);
        } else {
            sqlTableObjs = new ArrayList();
            // With schemas given, entries are added in the order of the array, including null for
            // a schema not in the cache; with an empty array every cached schema's entry is added.
            if (schemas.length > 0) {
                int len = schemas.length;
                for (int i = 0; i < len; i++) {
                    String schema = schemas[i];
                    TableProcedure[] sqlTableObj = (TableProcedure[]) schemaTableMap.get(schema);
                    sqlTableObjs.add(sqlTableObj);
                }
            } else {
                Iterator iterator = schemaTableMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    sqlTableObjs.add(entry.getValue());
                }
            }
        }

        return sqlTableObjs;
    }

    /**
     * Replaces the whole schema-to-procedures map cached for this connection.
     */
    public static void putProcedureMap(Connection datasource, Map schemaTableMap) {
        procedureMap.put(datasource, schemaTableMap);
    }

    /**
     * 通过DatabaseMetaData取得存储过程
     */
    public static TableProcedure[] getTableProcedureOfStoreProcedure(DatabaseMetaData databaseMetaData, String catalog, String schema, boolean isOracle) throws Exception {
        TableProcedure[] return_value = null;
        ResultSet result = null;
        List sqlTableList = new ArrayList();
        try {
            // Lists every procedure of the catalog and schema; per JDBC, column 1 is the catalog,
            // 2 the schema and 3 the procedure name.
            result = databaseMetaData.getProcedures(catalog, schema, "%");
            while (result.next()) {
                String procedureName = result.getString(3);
                //ORACLE中存储过程后面会有这样的：'XXX;1' 此处我是想得到'XXX'
                int cIndex = procedureName.lastIndexOf(";");
                // cIndex must be above 0, so a name that starts with ";" is kept whole.
                if (cIndex > 0) {
                    procedureName = procedureName.substring(0, cIndex);
                }

                //ORACLE下获取的 TABLE_NAME 是package内的,需要以 '包名.存储过程返回值' 来区分
                String packageName = result.getString(1);
                // The catalog column holds the package name for Oracle, giving e.g. "PKG.PROC"; a
                // catalog containing a backslash is not prefixed.
                if (isOracle && packageName != null && packageName.indexOf("\\") == -1) {
                    procedureName = packageName + "." + procedureName;
                }
                Dialect obj = null;
                //添加到List中
                sqlTableList.add(new TableProcedure(result.getString(2), procedureName, "PROCEDURE", obj));
            }
        } catch (SQLException e) {
            // Errors while reading are logged and the procedures collected so far are still
            // returned.
            FRLogger.getLogger().errorWithServerLevel(e.getMessage(), e);
        } finally {
            if (result != null) {
                try {
                    result.close();
                } catch (SQLException e) {
                    FRLogger.getLogger().errorWithServerLevel(e.getMessage(), e);
                }
            }
        }

        //将List转为数组
        return_value = (TableProcedure[]) sqlTableList.toArray(new TableProcedure[sqlTableList.size()]);
        return return_value;
    }

    /**
     * Drops one schema's cached listing so the next getTables call for that connection, type and
     * schema queries the provider again; unknown types and uncached connections are ignored.
     */
    public static void refreshTables(Connection database, String type, String schema) {
        Map usedMap = null;
        if (ComparatorUtils.equals(type, "TABLE")) {
            usedMap = tableMap;
        } else if (ComparatorUtils.equals(type, "VIEW")) {
            usedMap = viewMap;
        } else if (ComparatorUtils.equals(type, "PROCEDURE")) {
            usedMap = procedureMap;
        } else {
            return;
        }
        Map schemaTableMap = (Map) usedMap.get(database);
        if (schemaTableMap == null) {
            return;
        }
        schemaTableMap.remove(schema);

    }

    /**
     * 返回数据集
     *
     * @param c             计算器
     * @param tableDataName 数据集名称
     * @return 返回TableData
     */
    public static TableData getTableData(Calculator c, String tableDataName) {
        // A null calculator or a blank name yields null at once.
        if (c == null || StringUtils.isBlank(tableDataName)) {
            return null;
        }



        TableData td = null;
        // The calculator's own TableDataSource is searched first, so a data set defined there
        // hides one of the same name in the global DatasourceManager.
        TableDataSource source = (TableDataSource) c.getAttribute(TableDataSource.class);

        if (source != null) {
            td = source.getTableData(tableDataName);
        }

        if (td == null) {
            DatasourceManager datasourceManager = DatasourceManager.getInstance();
            try {
                // Only reached when the local source is absent or lacks the name; failures are
                // logged and null is returned.
                td = getClonedTableData(datasourceManager, tableDataName);
            } catch (Exception exp) {
                FRLogger.getLogger().error(exp.getMessage(), exp);
            }
        }


        return td;
    }

    /**
     * @param calculator 计算器
     * @param name       数据集名称
     * @return 返回Livedata
     */
    public static DataModel getLiveDataModel(Calculator calculator, String name) {
        DataModel rs = null;
        /// 取得数据集
        TableData td = DataCoreUtils.getTableData(calculator, name);
        // An unknown name returns null here, so the stored procedure search below runs only when a
        // TableData exists but produced no data model.
        if (td == null) {
            return null;
        }

        if (td != null && (rs = td.createDataModel(calculator, name)) != null) {
            return rs;
        }

        DatasourceManager mgr = DatasourceManager.getInstance();
        // 处理存储过程
        List<String> names = mgr.getProcedureNames();
        boolean isProcedureName = mgr.isProcedureName(name);

        StoreProcedure storeProcedure = null;
        String procedureName = null;
        if (!isProcedureName) {
            // Builds prefixes of the name split on "_" and takes the first that names a procedure;
            // for "p_a_out" it tries "p", then "p_a", then "p_a_out".
            String[] split = name.split("_");
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    buffer.append(split[i]);
                } else {
                    buffer.append("_" + split[i]);
                }
                if (names.contains(buffer.toString())) {
                    procedureName = buffer.toString();
                    storeProcedure = mgr.getProcedure(buffer.toString());
                    break;
                }
            }
        } else {
            procedureName = name;
            storeProcedure = mgr.getProcedure(name);
        }

        if (storeProcedure == null) { // 按数据集名查找所属的存储过程
            // Falls back to looking up the procedure that owns a data set of this name.
            storeProcedure = mgr.getProcedureBy_dsName(name);
        }
        if (storeProcedure == null) {
            return rs;
        }
        ProcedureDataModel[] datamodels = storeProcedure.creatDataModel(calculator);
        int len = datamodels.length;
        if (len > 0) {
            // For an exact procedure name the first result model is returned; otherwise the model
            // whose name completes the prefix is chosen, e.g. "out" when the procedure is "p_a"
            // and the name "p_a_out".
            if (isProcedureName) {
                return datamodels[0];
            } else {
                for (int i = 0; i < len; i++) {
                    ProcedureDataModel procedureData = datamodels[i];
                    if (ComparatorUtils.equals(procedureName + "_" + procedureData.getName(), name)) {
                        return procedureData;
                    }
                }
            }
        }
        // rs is still null here, so no match gives null.
        return rs;
    }

    /**
     * @param tableDataNames 存储集名字
     * @param columeName     存储过程字段
     * @return 返回该列中不重复的值
     */
    public static String[] getColValuesInData(TableDataSource tableDataSource, String tableDataNames, String columeName) {
        DataModel dataModel = null;
        List colValues = new ArrayList();
        //首先，获取 TableData
        TableData tableData = tableDataSource.getTableData(tableDataNames);
        if (tableData == null) {
            //调用DatasourceManager的getTableData方法
            tableData = DatasourceManager.getInstance().getTableData(tableDataNames);
        }
        //对于StoreProcedure==========特殊=处=理============
        if (tableData instanceof StoreProcedure) {
            // A stored procedure can yield several data models; each is scanned and their values
            // are merged into one distinct list.
            StoreProcedure sp = (StoreProcedure) tableData;
            ProcedureDataModel[] pdmodels = sp.creatDataModel(Calculator.createCalculator());
            for (int moIndex = 0; moIndex < pdmodels.length; moIndex++) {
                dataModel = pdmodels[moIndex];
                try {
                    int colIndex = getColumnIndexByName(dataModel, columeName);
                    for (int i = 0; i < dataModel.getRowCount(); i++) {
                        // Values are compared as strings, so 1 and "1" count as the same value;
                        // the list keeps first-seen order.
                        String colValueName = GeneralUtils.objectToString(dataModel.getValueAt(i, colIndex));
                        if (!colValues.contains(colValueName)) {
                            colValues.add(colValueName);
                        }
                    }
                } catch (TableDataException tablee) {
                    // A failing model is logged and skipped, and values from the other models are
                    // kept.
                    FRLogger.getLogger().error(Inter.getLocText("Fail_To_Select_A_Data_Field"));
                }
            }
        } else if (tableData != null) { //对于 不是 StoreProcedure
            // A fresh calculator is used, so no parameters from the caller's context are applied.
            dataModel = tableData.createDataModel(Calculator.createCalculator());
            //根据columeName 找到 columnIndex
            try {
                int colIndex = getColumnIndexByName(dataModel, columeName);
                for (int i = 0; i < dataModel.getRowCount(); i++) {
                    String colValueName = GeneralUtils.objectToString(dataModel.getValueAt(i, colIndex));
                    if (!colValues.contains(colValueName)) {
                        colValues.add(colValueName);
                    }
                }
            } catch (TableDataException tablee) {
                FRLogger.getLogger().error(Inter.getLocText("Fail_To_Select_A_Data_Field"));
            }
        }
        return (String[]) colValues.toArray(new String[colValues.size()]);
    }

    /**
     * 获取 columnindic
     *
     * @param resultSet  数据列表
     * @param fieldNames 字段名数组
     * @return int[] 字段索引
     */
    public static int[] getColumnIndics(DataModel resultSet, String[] fieldNames) {
        // A null model gives an empty array, not one of fieldNames.length.
        if (resultSet == null) {
            return new int[0];
        }
        int[] cIndics = new int[fieldNames.length];
        for (int i = 0; i < cIndics.length; i++) {
            // Fields with no matching column keep -1.
            cIndics[i] = -1;
        }
        //过滤数据集
        try {
            for (int j = 0; j < fieldNames.length; j++) {
                int cCount = resultSet.getColumnCount();
                // The inner loop does not stop at a match, so with duplicate column names the last
                // matching index is kept.
                for (int i = 0; i < cCount; i++) {
                    if (ComparatorUtils.tableDataColumnNameEquals(fieldNames[j], resultSet.getColumnName(i))) {
                        cIndics[j] = i;
                    }
                }
            }
        } catch (Exception e) {
            // If reading column metadata fails, the indices found so far are returned and the rest
            // stay -1.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return cIndics;
    }

    /**
     * 判断数据集名称是否存在
     *
     * @param name                  数据集名称
     * @param tableDataNameObserver 核对器
     * @return 存在的 数据集
     */
    public static TableData existsName(String name, TableDataNameObserver tableDataNameObserver) {
        TableData tableData = null;
        if (name == null) {
            // A null name maps to the shared empty table data instead of null.
            return TableData.EMPTY_TABLEDATA;
        }
        // Checks growing "_"-joined prefixes, e.g. "a", "a_b", "a_b_c" for "a_b_c", and returns
        // the first non-null answer of the observer.
        String[] split = name.split("_");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < split.length; i++) {
            if (i == 0) {
                buffer.append(split[i]);
            } else {
                buffer.append("_" + split[i]);
            }

            if ((tableData = tableDataNameObserver.isEmptyTableData(buffer.toString())) != null) {
                return tableData;
            }
        }
        // When no prefix matches, tableData is still null and null is returned.
        return tableData;
    }

}
