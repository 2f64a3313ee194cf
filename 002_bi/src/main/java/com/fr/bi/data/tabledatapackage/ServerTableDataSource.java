/*
 * Builds per-column index files for a server data set by copying its rows into an array of
 * NIOWriter instances, one writer per column. The data set is looked up by table name in
 * DatasourceManager. When it is a DBTableData, its query is wrapped in a new SELECT and read
 * through JDBC; otherwise a DataModel is built and read cell by cell.
 * writeSimpleIndexASETLTargetTable instead folds rows sharing a group key into one output row,
 * spreading per-row values across blocks of dimension columns. Every write path saves the writers
 * on success, then clears them and sets their array slots to null whatever the outcome, and wraps
 * any failure in a RuntimeException.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.base.TableData;
import com.fr.bi.aconfig.BIDataSourceManager;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.db.ETLTable;
import com.fr.bi.log.BILogManager;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * 这个类处理服务器数据集到数据库表的映射，创建base index
 */
public class ServerTableDataSource extends BINoneSchemaAndLinkDataSource {

    /**
     * Tag name passed to the superclass with the table name; the constructor below always uses it.
     */
    public static final String XML_TAG = "服务器数据集";

    /**
     * Protected, so instances come from this package or subclasses; the table name is what every
     * later lookup in DatasourceManager uses.
     */
    protected ServerTableDataSource(String tableName) {
        super(XML_TAG, tableName);
    }

    @Override
    public BITable getBaseBITable() {

        // Both lookups here delegate to BIDataUtils, keyed by the table name held in the inherited
        // table field.
        return BIDataUtils.getServerBITable(table.getTableName());
    }

    @Override
    public JSONArray getDistinctValues(BIDataColumn column) {

        return BIDataUtils.getServerDistinctValues(table.getTableName(), column);
    }

    @Override
    protected boolean isCluster() {
        return false;
    }

    /**
     * Resolves the data set afresh on each call from the DatasourceManager singleton by table
     * name; the write methods call this rather than caching the result.
     */
    public TableData getServerTableData() {
        return DatasourceManager.getInstance().getTableData(table.getTableName());
    }

    /**
     * Writes one index column per field and returns the number of rows read; columnIndexWriter and
     * fields must hold at least length entries, and each usable field needs a non-null writer.
     * When it returns or throws, every slot of columnIndexWriter has been cleared and set to null,
     * so the caller cannot reuse the array contents.
     */
    @Override
    public long writeSimpleIndex(NIOWriter[] columnIndexWriter, long logTable, BIDataColumn[] fields, int length) {
        long startDate = System.currentTimeMillis();
        TableData tableData = getServerTableData();
        // Database-backed data sets take the JDBC path so the query can be narrowed to the usable
        // columns; all other data sets go through a DataModel.
        if (tableData instanceof DBTableData) {
            return writeDBSimpleIndex(columnIndexWriter, logTable, ((DBTableData) tableData).getDatabase(), ((DBTableData) tableData).getQuery(), fields, length);
        }
        DataModel data = null;
        long result = 0;
        try {
            // sqlTime is an inherited field, stamped here just before the data model is created.
            sqlTime = System.currentTimeMillis();
            data = tableData.createDataModel(Calculator.createCalculator());
            result = writeNormalTableData(data, columnIndexWriter, startDate, logTable, fields, length);
            // Writers are saved only after every row is written; the finally block below clears
            // them, so saving must come first.
            for (int i = 0; i < length; i++) {
                if (columnIndexWriter[i] != null) {
                    columnIndexWriter[i].save();
                }
            }
            BILogManager.getInstance().info_table_reading(table, System.currentTimeMillis() - logTable);
            System.out.println("表: " + table + "读取完成进度：100%");
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            // Runs on success and failure alike, so writer resources are cleared even when reading
            // throws.
            for (int i = 0, len = length; i < len; i++) {
                if (columnIndexWriter[i] != null) {
                    columnIndexWriter[i].clear();
                    columnIndexWriter[i] = null;
                }
            }
            // Release failures are printed rather than thrown so they cannot hide the result or an
            // earlier exception.
            try {
                data.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Copies every row of the model into the writers and returns the model's row count. Model
     * column j is matched to fields[j] purely by position, and fields that are not usable are
     * skipped without advancing anything.
     */
    private long writeNormalTableData(DataModel data, NIOWriter[] columnIndexWriter, long startDate, long logTable, BIDataColumn[] fields, int length) throws TableDataException {
        int row = data.getRowCount();
        int column = length;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                if (fields[j].isUsable()) {
                    int fieldType = fields[j].getType();
                    // The casts below throw ClassCastException if a model value does not match its
                    // field type; the caller wraps that in a RuntimeException.
                    Object value = data.getValueAt(i, j);
                    Object realValue = null;
                    // 3: date column, 0: number column
                    if (fieldType == 3) {
                        realValue = (value == null || value == Primitive.NULL) ? null : (Date) value;
                    } else if (fieldType == 0) {
                        realValue = (value == null || value == Primitive.NULL) ? null : (Number) value;
                    } else {
                        realValue = (value == null || value == Primitive.NULL) ? null : value.toString();
                    }
                    // The model's row index is passed as the row number, so rows are written
                    // densely from 0.
                    columnIndexWriter[j].add(i, realValue);
                }
            }
            // The mask keeps only the low 16 bits, so progress is logged every 65536 rows, for
            // example after rows 65536 and 131072.
            if (((i + 1) & 0xFFFF) == 0) {
                IndexUtils.printCost("表: " + table.toString() + "从数据库读取完成进度", (i + 1), startDate);
                BILogManager.getInstance().info_table_reading(table, System.currentTimeMillis() - logTable, i + 1);
            }
        }
        // Returns the model's row count even when no field is usable and nothing was written.
        return row;
    }

    /**
     * Reads subTable through JDBC and writes the usable fields into their writers, returning the
     * number of rows read. It first tries a query that selects only usable columns; if that fails,
     * it runs the original query and reads columns by position.
     */
    protected long writeDBSimpleIndex(NIOWriter[] columnIndexWriter, long logTable, Connection connection, String subTable, BIDataColumn[] fields, int length) {
        java.sql.Connection conn = null;
        Statement statement = null;
        ResultSet set = null;
        long rowCount = 0;
        try {
            int column = length;
            int row = 0;
            conn = connection.createConnection();
            Dialect dialect = DialectFactory.generateDialect(conn);
            StringBuffer columnNameBufferBuffer = new StringBuffer();
            ArrayList<String> fieldName = new ArrayList<String>();
            // Only usable fields become select columns, each quoted by the dialect and prefixed
            // with the alias t, for example t.a,t.b for two usable fields.
            for (int i = 0; i < length; i++) {
                if (fields[i].isUsable()) {
                    fieldName.add("t." + dialect.column2SQL(fields[i].getFieldName()));
                }
            }
            for (int i = 0; i < fieldName.size(); i++) {
                if (i != 0) {
                    columnNameBufferBuffer.append(",");
                }
                columnNameBufferBuffer.append(fieldName.get(i));
            }
            String originalSql = subTable;
            // The original query becomes a derived table aliased t, giving for example SELECT
            // t.a,t.b FROM (original) t.
            subTable = "SELECT " + columnNameBufferBuffer.toString() + " FROM " + "(" + subTable + ") " + "t";
            subTable = dealWithSqlCharSet(subTable, connection);
            long beginQuery = System.currentTimeMillis();
            System.out.println("开始执行sql查询:" + subTable);
            // A forward-only, read-only cursor is enough because rows are read once in order.
            statement = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // Some drivers reject the fetch-size hint; the exception is ignored so reading
            // continues with the driver default.
            try {
                statement.setFetchSize(dialect.getFetchSize());
            } catch (Exception e) {
            }
            boolean succeed = true;
            sqlTime = System.currentTimeMillis();
            // If the narrowed query fails, succeed becomes false and the original query runs on a
            // fresh connection, which changes how columns are located further down.
            try {
                set = statement.executeQuery(subTable);
            } catch (Exception e) {
                // fall back to the original query, reading columns by their position
                succeed = false;
                DBUtils.closeResultSet(set);
                DBUtils.closeStatement(statement);
                DBUtils.closeConnection(conn);
                // The dialect from the first connection is reused for the fetch size on the new
                // connection.
                conn = connection.createConnection();
                statement = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                try {
                    statement.setFetchSize(dialect.getFetchSize());
                } catch (Exception e1) {
                }
                sqlTime = System.currentTimeMillis();
                set = statement.executeQuery(originalSql);
            }
            System.out.println("表: " + table.toString() + "sql查询完毕，耗时:" + DateUtils.timeCostFrom(beginQuery));
            long readBegin = System.currentTimeMillis();
            String originalCharSet = connection.getOriginalCharsetName();
            String newCharSet = connection.getNewCharsetName();
            // Strings are re-encoded only when both charset names on the connection are non-blank.
            boolean needToCharset = StringUtils.isNotBlank(originalCharSet) && StringUtils.isNotBlank(newCharSet);
            if (succeed) {
                while (set.next()) {
                    // The SELECT lists only usable fields, so the JDBC column number counts usable
                    // fields; for example, with fields usable, unusable, usable, they read columns
                    // 1 and 2.
                    int dataPosition = 0;
                    for (int c = 0; c < column; c ++) {
                        BIDataColumn tableField = fields[c];
                        if (tableField.isUsable()) {
                            dataPosition++;
                            int fieldType = tableField.getType();
                            Object value = null;
                            if (fieldType == 3) {
                                Timestamp time = null;
                                // A timestamp that cannot be read is left null instead of aborting
                                // the table.
                                try {
                                    time = set.getTimestamp(dataPosition);
                                } catch (Exception e) {

                                }
                                value = time;
                            } else if (fieldType == 0) {
                                // By JDBC rules getDouble returns 0.0 for SQL NULL, so number
                                // columns on this path store 0.0 rather than null.
                                double d = set.getDouble(dataPosition);
                                value = new Double(d);
                            } else {
                                String stringValue = set.getString(dataPosition);
                                // Converts from the connection's original charset name to its new
                                // one via IndexUtils.
                                value = needToCharset ? IndexUtils.convertEncoding(stringValue, originalCharSet,
                                        newCharSet) : stringValue;
                            }
                            columnIndexWriter[c].add(row, value);
                        }
                    }
                    row++;
                    // Row is already incremented, so this logs after every 65536 rows, matching
                    // the model path.
                    if ((row & 0xFFFF) == 0) {
                        IndexUtils.printCost("表: " + table.toString() + "从数据库读取完成进度", row, readBegin);
                        BILogManager.getInstance().info_table_reading(table,
                                System.currentTimeMillis() - logTable, row);
                    }
                }
            } else {
                // With the original query, columns keep their source positions, so field c is read
                // from column c + 1 whether or not earlier fields are usable.
                while (set.next()) {
                    for (int c = 0; c < column; c++) {
                        BIDataColumn tableField = fields[c];
                        if (tableField.isUsable()) {
                            int fieldType = tableField.getType();
                            Object value = null;
                            if (fieldType == 3) {
                                Timestamp time = null;
                                try {
                                    time = set.getTimestamp(c + 1);
                                } catch (Exception e) {

                                }
                                value = time;
                            } else if (fieldType == 0) {
                                double d = set.getDouble(c + 1);
                                value = new Double(d);
                            } else {
                                String stringValue = set.getString(c + 1);
                                value = needToCharset ? IndexUtils.convertEncoding(stringValue, originalCharSet,
                                        newCharSet) : stringValue;
                            }
                            columnIndexWriter[c].add(row, value);
                        }
                    }
                    row++;
                    if ((row & 0xFFFF) == 0) {
                        IndexUtils.printCost("表: " + table.toString() + "从数据库读取完成进度", row, readBegin);
                        BILogManager.getInstance().info_table_reading(table,
                                System.currentTimeMillis() - logTable, row);
                    }
                }
            }
            // Saving comes before the finally block clears the writers.
            for (int j = 0; j < column; j++) {
                if (columnIndexWriter[j] != null) {
                    columnIndexWriter[j].save();
                }
            }
            System.out.println("表: " + table.toString() + "读取完成进度：100%");
            BILogManager.getInstance().info_table_reading(table, System.currentTimeMillis() - logTable);
            rowCount = row;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            // Clears writers and closes the result set, statement and connection whatever happened
            // above.
            for (int i = 0, len = length; i < len; i++) {
                if (columnIndexWriter[i] != null) {
                    columnIndexWriter[i].clear();
                    columnIndexWriter[i] = null;
                }
            }
            DBUtils.closeResultSet(set);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(conn);
        }
        return rowCount;
    }

    /**
     * Builds the index for an ETL target table: source rows are grouped by the ETL group column,
     * and each distinct group becomes one output row. Writer 0 gets the group key, writers 1 to
     * n-1 get the other columns taken from the group's first row, and the rest form one block per
     * dimension column, with the slot in each block chosen by the row's lc value. Returns the
     * number of groups, not the number of source rows.
     */
    @Override
    public long writeSimpleIndexASETLTargetTable(NIOWriter[] columnIndexWriter, long logTable, BIDataColumn fields[], int length, BITableKey key) {
        ETLTable etlTable = BIDataSourceManager.getInstance().getETLTable(key.getTableName());
        int groupColumnNameIndex = etlTable.getTargetTable().getBaseBITable().getBIColumnIndex(etlTable.getGroupName());
       /*
        * !!!!!!注意，我们其他列的位置都是根据分组列的位置来判断的，如果发现分组列位置改变，有望看这里！！！！！！！！！！！！
        */
        ArrayList<Integer> otherColumnsIndex = etlTable.getOtherColumnsIndex();
        // n counts writer 0 for the group key plus one writer per other column.
        int n = otherColumnsIndex.size() + 1;
        Map<String, Integer> distinctLcNameIndexMap = etlTable.getDistinctLcNameIndexMap();
        int lcNameColumnIndex = etlTable.getTargetTable().getBaseBITable().getBIColumnIndex(etlTable.getLcName());
        int[] dimentionColumnsIndex = etlTable.getDimentionColumnsIndex();
        // The remaining writers are split evenly among dimension columns; for example, length 9,
        // two other columns (n = 3) and two dimension columns give (9 - 2 - 1) / 2 = 3 slots per
        // block.
        int dimentionGroupSize = (length - otherColumnsIndex.size() - 1) / dimentionColumnsIndex.length;
        Object oldKey = null;
        ArrayList<ArrayList<Object>> value = null;
        boolean isFirst = true;
        // When the first field's type is 1, group keys are written as strings and the model path
        // sorts with the string comparator.
        boolean isGroupStirng = (fields[0].getType() == 1);
        BITable table = etlTable.getTargetTable().getBaseBITable();
        long rowCount = 0;
        DataModel model = null;
        java.sql.Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        String sql1 = null;
        try {
            // Starts at -1 so the first group gets row 0, and rowCount = rowNumber + 1 yields 0
            // when there are no rows.
            int rowNumber = -1;
            if (this.getServerTableData() instanceof DBTableData) {
                TableData tableData = DatasourceManager.getInstance().getTableData(this.table.getTableName());
                Connection connection1 = ((DBTableData) tableData).getDatabase();
                connection = connection1.createConnection();
                Dialect dialect = DialectFactory.generateDialect(connection);
                String subTable = ((DBTableData) tableData).getQuery();
                // Sorting by the group column makes equal keys arrive consecutively, so a change
                // of key is enough to start a new output row.
                sql1 = "select * from (" + subTable + ") " + "t" + " ORDER BY " + "t." + dialect.column2SQL(etlTable.getGroupName());
                sql1 = dealWithSqlCharSet(sql1, connection1);
                long beginQuery = System.currentTimeMillis();
                System.out.println("开始执行sql查询:" + sql1);
                statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                try {
                    statement.setFetchSize(dialect.getFetchSize());
                } catch (Exception e) {
                }
                resultSet = statement.executeQuery(sql1);
                System.out.println("表: " + key.toString() + "sql查询完毕，耗时:" + DateUtils.timeCostFrom(beginQuery));
                long readBegin = System.currentTimeMillis();
                String originalCharSet = connection1.getOriginalCharsetName();
                String newCharSet = connection1.getNewCharsetName();
                boolean needToCharset = StringUtils.isNotBlank(originalCharSet) && StringUtils.isNotBlank(newCharSet);
                while (resultSet.next()) {
                    Object v = IndexUtils.readColumnValue(resultSet, table, groupColumnNameIndex, originalCharSet, newCharSet, needToCharset);
                    // Null keys are replaced by an empty string so consecutive nulls compare equal
                    // and stay in one group.
                    if (v == null) {
                        v = "";
                    }
                    // A key different from the previous row opens a new output row and writes the
                    // key once.
                    if (!ComparatorUtils.equals(oldKey, v)) {
                        isFirst = true;
                        rowNumber++;
                        columnIndexWriter[0].add(rowNumber, isGroupStirng ? v.toString() : v);
                        oldKey = v;
                    }
                    // Logs only on the first source row of a group whose index is a multiple of
                    // 65536, before isFirst is cleared below.
                    if (((rowNumber & 0xFFFF) == 0) && isFirst) {
                        IndexUtils.printCost("表: " + key.toString() + "从数据库读取完成进度", rowNumber, readBegin);
                        BILogManager.getInstance().info_table_reading(key, System.currentTimeMillis() - logTable, rowNumber);
                    }
                    // Other columns are written once per group, from its first row; later rows of
                    // the same group add only dimension values.
                    if (isFirst) {
                        for (int j = 1; j < n; j++) {
                            Object va = IndexUtils.readColumnValue(resultSet, table, otherColumnsIndex.get(j - 1), originalCharSet, newCharSet, needToCharset);
                            if (fields[j].isUsable()) {
                                columnIndexWriter[j].add(rowNumber, va);
                            }
                        }
                        isFirst = false;
                    }
                    Object lc = IndexUtils.readColumnValue(resultSet, table, lcNameColumnIndex, originalCharSet, newCharSet, needToCharset);
                    // Rows whose lc value is not in distinctLcNameIndexMap contribute no dimension
                    // values.
                    Integer lcIndex = distinctLcNameIndexMap.get(lc);
                    if (lcIndex != null) {
                        for (int j = 0; j < dimentionColumnsIndex.length; j++) {
                            // With n = 3 and 3 slots per block, lcIndex 1 and dimension j = 1 give
                            // writer 1 + 1 * 3 + 3 = 7.
                            int index = lcIndex + j * dimentionGroupSize + n;
                            Object obj = IndexUtils.readColumnValue(resultSet, table, dimentionColumnsIndex[j], originalCharSet, newCharSet, needToCharset);
                            columnIndexWriter[index].add(rowNumber, obj);
                        }
                    }
                }
            } else {
                // Without a database query the whole model is loaded and grouped in memory, then
                // written group by group.
                model = this.getServerTableData().createDataModel(Calculator.createCalculator());
                int row = model.getRowCount();
                int column = model.getColumnCount();
                // The TreeMap gives sorted groups, the same order the SQL path gets from ORDER BY.
                // String groups use the string comparator. Other groups use natural ordering, with
                // null groups placed first.
                TreeMap<Object, ArrayList<ArrayList<Object>>> collecter = new TreeMap<Object, ArrayList<ArrayList<Object>>>(new Comparator<Object>() {
                    @SuppressWarnings("unchecked")
                    public int compare(Object o1, Object o2) {
                        if (o1 == null || o2 == null) {
                            return o1 == null ? (o2 == null ? 0 : -1) : 1;
                        }
                        return ((Comparable<Object>) o1).compareTo(o2);
                    }
                });
                // Replaces the comparator built above, so string groups are sorted by the string
                // comparator instead.
                if (isGroupStirng) {
                    collecter = new TreeMap<Object, ArrayList<ArrayList<Object>>>(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
                }
                // Every row keeps all model columns, so otherColumnsIndex, lcNameColumnIndex and
                // dimentionColumnsIndex index into valueList just as they index source columns.
                for (int i = 0; i < row; i++) {
                    Object obj = model.getValueAt(i, groupColumnNameIndex);
                    ArrayList<Object> valueList = new ArrayList<Object>();
                    for (int j = 0; j < column; j++) {
                        final Object modelValue = IndexUtils.getModelValue(model, table, i, j);
                        valueList.add(modelValue);
                    }
                    // Looks up the group list and creates an empty one the first time a key is
                    // seen.
                    if (collecter.get(obj) == null) {
                        ArrayList<ArrayList<Object>> l = new ArrayList<ArrayList<Object>>();
                        collecter.put(obj, l);
                    }
                    collecter.get(obj).add(valueList);
                }
                final long readBegin = System.currentTimeMillis();
                for (Map.Entry<Object, ArrayList<ArrayList<Object>>> entry : collecter.entrySet()) {
                    Object groupValue = entry.getKey();
                    ArrayList<ArrayList<Object>> values = entry.getValue();
                    // isFirst stays true on this path, so the check depends only on rowNumber and
                    // runs before it is incremented; it fires when the previous group index is a
                    // multiple of 65536.
                    if (((rowNumber & 0xFFFF) == 0) && isFirst) {
                        IndexUtils.printCost("表: " + key.toString() + "从数据库读取完成进度", rowNumber, readBegin);
                        BILogManager.getInstance().info_table_reading(key, System.currentTimeMillis() - logTable, rowNumber);
                    }
                    rowNumber++;
                    // Group keys are written as they come from the model, without the string or
                    // empty-value conversion of the SQL path.
                    columnIndexWriter[0].add(rowNumber, groupValue);
                    for (int j = 0; j < values.size(); j++) {
                        ArrayList<Object> aValue = values.get(j);
                        // As in the SQL path, other columns come only from the first row of each
                        // group.
                        if (j == 0) {
                            for (int k = 1; k < n; k++) {
                                Object obj = aValue.get(otherColumnsIndex.get(k - 1));
                                if (fields[k].isUsable()) {
                                    columnIndexWriter[k].add(rowNumber, obj);
                                }
                            }
                        }
                        Object lc = aValue.get(lcNameColumnIndex);
                        Integer lcIndex = distinctLcNameIndexMap.get(lc);
                        if (lcIndex != null) {
                            for (int k = 0; k < dimentionColumnsIndex.length; k++) {
                                int index = lcIndex + k * dimentionGroupSize + n;
                                Object obj = aValue.get(dimentionColumnsIndex[k]);
                                columnIndexWriter[index].add(rowNumber, obj);
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < length; i++) {
                if (columnIndexWriter[i] != null) {
                    columnIndexWriter[i].save();
                }
            }
            System.out.println("表: " + key.toString() + "读取完成进度：100%");
            BILogManager.getInstance().info_table_reading(key, System.currentTimeMillis() - logTable);
            // Counts groups written; rowNumber is the last zero-based group index.
            rowCount = (rowNumber + 1);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            for (int i = 0, len = length; i < len; i++) {
                if (columnIndexWriter[i] != null) {
                    columnIndexWriter[i].clear();
                    columnIndexWriter[i] = null;
                }
            }
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
            if (model != null) {
                try {
                    model.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rowCount;
    }

}
