/*
 * Reads a relational table over JDBC into column index writers. writeSimpleIndex selects the
 * usable columns in one forward-only query and writes each result row under its row number.
 * writeSimpleIndexASETLTargetTable reads a target table ordered by an ETL table's group column and
 * folds each run of equal group values into one output row, spreading dimension values across
 * blocks of writers by key. Both methods get their connection from getConnection, and both save,
 * clear and then null out the writers passed to them, so the caller's array is empty afterwards.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.bi.aconfig.BIDataSourceManager;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.db.ETLTable;
import com.fr.bi.log.BILogManager;
import com.fr.bi.util.BIDataUtils;
import com.fr.bi.web.action.AccessableFieldValuesAction;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据库数据来源
 */
public class DBDataSource extends BIAbstractDataSource {
    protected DBDataSource(String dbName, String schema, String tableName, String dbLink) {
        super(dbName, schema, tableName, dbLink);
    }

    @Override
    public BITable getBaseBITable() {
        return BIDataUtils.getDBTable(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
    }

    @Override
    public JSONArray getDistinctValues(BIDataColumn column) {
        return AccessableFieldValuesAction.getAccessableValuesOfAFieldFromSourceDB(column);
    }

    /**
     * Looked up by db name in DatasourceManager; DBClusterDataSource overrides it, which redirects
     * both write methods.
     */
    public Connection getConnection() {
        return DatasourceManager.getInstance().getConnection(table.getDbName());
    }

    /**
     * Writers must line up with columns by position; unusable columns are neither selected nor
     * written.
     */
    @Override
    public long writeSimpleIndex(NIOWriter[] writers, long currentTime, BIDataColumn[] columns, int start) {
        Connection connection = getConnection();
        java.sql.Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        int column = 0;
        int row = 0;
        try {
            con = connection.createConnection();
            Dialect dialect = DialectFactory.generateDialect(con);
            String schema = table.getSchema();
            Table schemaName = new Table(schema, table.getTableName());
            // 获取所需要的sql
            StringBuffer tableColumns = new StringBuffer();
            List<String> columnNames = new ArrayList<String>();
            // Usable columns are selected in array order, which the read loop depends on to
            // rebuild JDBC column numbers.
            for (int i = 0; i < start; i++) {
                if (columns[i].isUsable()) {
                    String c = dialect.column2SQL(columns[i].getFieldName());
                    columnNames.add(c);
                }
            }
            for (int i = 0; i < columnNames.size(); i++) {
                if (i != 0) {
                    tableColumns.append(",");
                }
                tableColumns.append(columnNames.get(i));
            }
            String sql = "SELECT "
                    + tableColumns
                    + " FROM "
                    + dialect.table2SQL(schemaName) + OracleDialect.getDBLinkValue(table.getDBLink());

            sql = dealWithSqlCharSet(sql, connection);
            long start1 = System.currentTimeMillis();
            System.out.println("开始执行sql查询:" + sql);
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            try {
                // If setting the fetch size throws, the error is swallowed and the query runs with
                // the driver default.
                stmt.setFetchSize(dialect.getFetchSize());
            } catch (Exception e) {

            }
            // Recorded just before the query is sent, so it marks the start of the read, not its
            // end.
            sqlTime = System.currentTimeMillis();
            rs = stmt.executeQuery(sql);
            System.out.println("表: " + table.toString() + "sql查询完毕，耗时:" + DateUtils.timeCostFrom(start1));
            long start0 = System.currentTimeMillis();
            String originalCharset = connection.getOriginalCharsetName();// 原始编码
            String targetEncode = connection.getNewCharsetName();// 编码转换目标编码
            boolean shouldCharSetChange = (StringUtils.isNotBlank(originalCharset) && StringUtils.isNotBlank(targetEncode));
            while (rs.next()) {
                // 需要重新计算列号
                int g = 0;
                // g is the 1-based JDBC column and advances only for usable columns, while k stays
                // the array position. For example, with a usable, b unusable and c usable, c is
                // read from result column 2 and written to writers[2].
                for (int k = 0; k < start; k++) {
                    BIDataColumn itableDataColumn = columns[k];
                    if (itableDataColumn.isUsable()) {
                        g++;
                        int column_type = itableDataColumn.getType();
                        Object value = null;
                        // 3: 日期类型
                        if (column_type == 3) {
                            try {
                                // An unreadable timestamp is stored as null instead of failing the
                                // whole read.
                                value = rs.getTimestamp(g);
                            } catch (Exception e) {
                                value = null;
                            }
                        // 0: 数值类型
                        } else if (column_type == 0) {
                            // getDouble returns 0 for SQL NULL, so missing numbers are stored as
                            // 0.0.
                            double d = rs.getDouble(g);
                            value = new Double(d);
                        } else {
                            String oryginal = rs.getString(g);
                            if (shouldCharSetChange) {
                                oryginal = IndexUtils.convertEncoding(oryginal, originalCharset, targetEncode);
                            }
                            value = oryginal;
                        }
                        writers[k].add(row, value);
                    }
                }
                row++;
                // Progress is logged each time the row count reaches a multiple of 65536, e.g.
                // after rows 65536 and 131072; a 1000-row table logs only the final completion.
                if ((row & 0xffff) == 0) {
                    IndexUtils.printCost("表: " + table.toString() + READ_FROM_DB, row, start0);
                    BILogManager.getInstance().info_table_reading(table, System.currentTimeMillis() - currentTime, row);
                }
            }
            // Saving starts only after the whole result set has been read; an earlier failure
            // clears the writers in the catch block instead.
            for (int k = 0; k < start; k++) {
                if (writers[k] != null) {
                    writers[k].save();
                }
            }
            System.out.println("表: " + table.toString() + "读取完成进度：100%");
            BILogManager.getInstance().info_table_reading(table, System.currentTimeMillis() - currentTime);
        } catch (Throwable e) {
            for (int k = 0; k < start; k++) {
                if (writers[k] != null) {
                    writers[k].clear();
                    writers[k] = null;
                }
            }
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(con);
            throw new RuntimeException(e);
        }
        // column is still 0, so this clears and nulls every saved writer below start.
        for (int k = column; k < start; k++) {
            if (writers[k] != null) {
                writers[k].clear();
                writers[k] = null;
            }
        }
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(stmt);
        DBUtils.closeConnection(con);
        return row;
    }

    public boolean useSQL() {
        return true;
    }


    @Override
    //输出ETL到分组表时用的简单索引
    public long writeSimpleIndexASETLTargetTable(NIOWriter[] writers, long currentTime, BIDataColumn[] columns, int start, BITableKey tableKey) {
        ETLTable basicEtlTable = BIDataSourceManager.getInstance().getETLTable(tableKey.getTableName());

        // Positions are resolved against the target table's BITable: the group column, the key
        // column and, below, the other and dimension columns.
        int basicColIndex = basicEtlTable.getTargetTable().getBaseBITable().getBIColumnIndex(basicEtlTable.getGroupName());
        ArrayList<Integer> otherIndexList = basicEtlTable.getOtherColumnsIndex();
        int dimensionColumnStart = otherIndexList.size() + 1;
        Map<Object, Integer> distinctValuesIndex = basicEtlTable.getDistinctLcNameIndexMap();
        int keyColIndex = basicEtlTable.getTargetTable().getBaseBITable().getBIColumnIndex(basicEtlTable.getLcName());
        int[] targetIndexes = basicEtlTable.getDimentionColumnsIndex();

        // With start 9, two other columns and three dimension columns, length is (9 - 2 - 1) / 3 =
        // 2 and dimensionColumnStart is 3. A key at offset 1 then writes dimensions 0, 1 and 2
        // into writers 4, 6 and 8.
        int length = (start - otherIndexList.size() - 1) / targetIndexes.length;

        ResultSet rs = null;
        Object fLevel = null;
        boolean rowChange = true;

        // 1: 文本类型
        boolean textType = columns[0].getType() == 1;
        BITable basicTable = basicEtlTable.getTargetTable().getBaseBITable();

        String originalCharset = null;// 原始编码
        String targetEncode = null;// 编码转换目标编码
        boolean shouldCharSetChange = false;// 是否应该改变字符编码设置，只有当原始编码，目标编码都不为空时才转换
        java.sql.Connection con = null;
        Statement stmt = null;

        // The output row of the current group; the first group moves it from -1 to 0.
        int row = -1;
        try {
            Connection connection = getConnection();
            con = connection.createConnection();
            Dialect dialect = DialectFactory.generateDialect(con);

            // 获得处理之后的表
            Table schemaName = new Table(basicTable.getSchema(), basicTable.getTableName());
            // 按分组字段排序读取目标表
            String sql = "select * from " + dialect.table2SQL(schemaName)
                    + OracleDialect.getDBLinkValue(table.getDBLink()) + " ORDER BY "
                    + dialect.column2SQL(basicEtlTable.getGroupName());
            sql = dealWithSqlCharSet(sql, connection);
            long start1 = System.currentTimeMillis();
            System.out.println("开始执行sql查询:" + sql);
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            try {
                stmt.setFetchSize(dialect.getFetchSize());
            } catch (Exception e) {

            }
            rs = stmt.executeQuery(sql);
            System.out.println("表: " + table.toString() + "sql查询完毕，耗时:" + DateUtils.timeCostFrom(start1));
            long start0 = System.currentTimeMillis();
            originalCharset = connection.getOriginalCharsetName();// 原始编码
            targetEncode = connection.getNewCharsetName();// 编码转换目标编码
            shouldCharSetChange = (StringUtils.isNotBlank(originalCharset) && StringUtils.isNotBlank(targetEncode));

            while (rs.next()) {
                Object value = IndexUtils.readColumnValue(rs, basicTable, basicColIndex, originalCharset, targetEncode, shouldCharSetChange);
                // Null group values become empty strings, so they group with each other and with
                // real empty strings.
                if (value == null) {
                    value = StringUtils.EMPTY;
                }
                // Rows arrive ordered by the group column, so a value different from the previous
                // one starts a new output row, and equal adjacent values keep filling the same
                // row.
                if (!ComparatorUtils.equals(fLevel, value)) {
                    rowChange = true;
                    row++;
                    writers[0].add(row, textType ? value.toString() : value);
                    fLevel = value;
                }
                // Fires when a new group's row is a multiple of 65536, including the first group
                // at row 0; once per group, since rowChange is reset below.
                if ((row & 0xffff) == 0 && rowChange) {
                    IndexUtils.printCost("表: " + tableKey.toString() + READ_FROM_DB, row, start0);
                    BILogManager.getInstance().info_table_reading(tableKey, System.currentTimeMillis() - currentTime, row);
                }

                // Other columns come from the first source row of each group only, and they are
                // written only where the column is usable.
                if (rowChange) {
                    for (int i = 1; i < dimensionColumnStart; i++) {
                        value = IndexUtils.readColumnValue(rs, basicTable, otherIndexList.get(i - 1), originalCharset, targetEncode, shouldCharSetChange);
                        if (columns[i].isUsable()) {
                            writers[i].add(row, value);
                        }
                    }
                    rowChange = false;
                }

                // The key value selects the offset inside each dimension block; a key missing from
                // the map skips this row's dimension values.
                Integer index = distinctValuesIndex.get(IndexUtils.readColumnValue(rs, basicTable, keyColIndex, originalCharset, targetEncode, shouldCharSetChange));
                if (index != null) {
                    for (int i = 0; i < targetIndexes.length; i++) {
                        int col = index + i * length + dimensionColumnStart;
                        value = IndexUtils.readColumnValue(rs, basicTable, targetIndexes[i], originalCharset, targetEncode, shouldCharSetChange);
                        writers[col].add(row, value);
                    }
                }
            }
            for (int k = 0; k < start; k++) {
                if (writers[k] != null) {
                    writers[k].save();
                }
            }
            System.out.println("表: " + tableKey.toString() + "读取完成进度：100%");
            BILogManager.getInstance().info_table_reading(tableKey, System.currentTimeMillis() - currentTime);
        } catch (Throwable e) {
            for (int k = 0; k < start; k++) {
                if (writers[k] != null) {
                    writers[k].clear();
                    writers[k] = null;
                }
            }
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(con);
            throw new RuntimeException(e);
        }
        // As in writeSimpleIndex, the saved writers are cleared and nulled.
        for (int k = 0; k < start; k++) {
            if (writers[k] != null) {
                writers[k].clear();
                writers[k] = null;
            }
        }
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(stmt);
        DBUtils.closeConnection(con);
        // This is the number of groups written, or 0 for an empty table.
        return row + 1;
    }


    @Override
    protected boolean isCluster() {
        return false;
    }
}
