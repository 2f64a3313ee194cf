/*
 * Rebuilds a table's cube incrementally by merging database changes into the previous cube.
 * writeSimpleIndex sets up the formula column writers. loadUpdatedRows then runs the table's
 * configured modify, remove and insert SQL, and readRows buffers the rows by action.
 * writeCubeFiles copies the old cube files into the build path, maps removed and modified keys to
 * old row numbers through the key column's group index, and writes modified rows in place;
 * inserted rows go to freed row numbers first and after the old last row once those run out. The
 * row positions, free positions and excluded positions filled there are shared with createIndex
 * and the per-type index builders, so those must run afterwards; each builder merges the old
 * groups, minus excluded rows, with groups built from the new rows.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.singletable.SingleTableUpdateAction;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.reader.DateIndexReader;
import com.fr.bi.cube.engine.reader.StringIndexReader;
import com.fr.bi.cube.engine.writer.ArrayIndexWriter;
import com.fr.bi.cube.engine.writer.DateIndexWriter;
import com.fr.bi.cube.engine.writer.StringIndexWriter;
import com.fr.bi.cube.engine.SingleCubeManager;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IDGroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.TraversalAction;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.NumberReadGroupMap;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.write.DoubleNIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnIndexKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.tabledatapackage.DBDataSource;
import com.fr.bi.log.BILogManager;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 增量生成表的cube文件：读取删除、修改、新增的行，并与已有cube文件合并。
 */
public class IncrementalCubeBuilder extends TableCubeBuilder {

    /**
     * Action codes passed to readRows and kept in RowData; removal rows carry only the key value,
     * the other two carry one value per usable database column.
     */
    private final static int REMOVE_ACTION = 0;
    private final static int INSERT_ACTION = 1;
    private final static int MODIFY_ACTION = 2;

    /**
     * Reader over the cube built by the previous run; its group maps, row count and date ranges
     * are the base the new rows are merged into.
     */
    protected TableIndex cubeReader;
    /**
     * Replaced in loadUpdatedRows once the key column is known; keys absent from the old cube are
     * dropped in dropVanishedRows, and keys that are also modified are dropped in writeCubeFiles,
     * so a key both removed and modified is treated as modified.
     */
    private Map removeRows = new ConcurrentHashMap();// 以主键值为key保存删除行的数据
    private Map modifyRows = new ConcurrentHashMap();// 以主键值为key保存修改行的数据
    /**
     * Filled only in writeCubeFiles, pairing each modified row's new values with its old row
     * number; the index builders read it to place changed values at their old rows.
     */
    private Map existingRows = new TreeMap(BIConstant.COMPARATOR.COMPARABLE.ASC);// 以cube文件中行号为key保存更新的行的数据
    /**
     * Order matters: after dropVanishedRows, the j-th row here gets its row number from
     * rowPositions[modifyRows.size() + j], which is why the index builders start counting at
     * modifyRows.size().
     */
    private List<RowData> insertedRows = new ArrayList<RowData>();// 保存新增的行

    //在写入数据的时候,新增行先写入空闲行号上,空闲行号全部用完后再按顺序追加到当前行号之后

    //rowPositions定义了修改行与新增行存储的实际行号的顺序，比如modifyRows中的第一条数据，在rowPositions第
    //一位存储着它的行号
    private int[] rowPositions;
    //空闲行号一旦拿到rowPositions中就立即置为-1
    private int[] freePositions;
    //原cube中被删除或被修改的行号集合
    private HashSet<Integer> excludedPositions = new HashSet<Integer>();
    /**
     * Set in loadUpdatedRows, which throws when no key column can be resolved.
     */
    private int keyColumnIndex = -1;// 记录主键列号
    /**
     * LinkedHashMap keeps formula writers in declaration order for per-row evaluation in writeRow
     * and for copying and saving.
     */
    private LinkedHashMap<NIOWriter, FormulaColumnWriter> formulaWriters = new LinkedHashMap();// 保存计算字段的写入器与公式

    /**
     * Looks up the previous cube for the same table key before anything is built, and sets the
     * inherited isIncreaseLoader flag.
     */
    public IncrementalCubeBuilder(String dbName, String schema, String tableName, String dblinkName, int cubeLifeCycle) {
        super(dbName, schema, tableName, dblinkName, cubeLifeCycle);

        cubeReader = CubeQueryEngine.getInstance().getTableIndexByKey(dbName, schema, tableName, dblinkName);
        isIncreaseLoader = true;
    }

    @Override
    protected void writeStartLog() {
        System.out.println("开始增量生成表：" + tabledataKey.toString() + " Cube文件：");
    }

    /**
     * Builds one writer per formula column, then loads the changes and writes them; the returned
     * count includes rows appended after the old cube and is also stored as the only entry of
     * other.fcube.
     */
    @Override
    protected long writeSimpleIndex(NIOWriter[] writers, long startTime) {
        System.out.println("表: " + tabledataKey.toString() + "读取数据并生成简单索引：");
        //处理公式字段
        formulaWriters.clear();
        // Formula columns sit after the field-group and database columns in columns, so the k-th
        // formula's column is columns[fieldGroup.length + databaseColumnLength + k].
        int fomulaIndex = fieldGroup.length + databaseColumnLength;
        for (int k = 0; k < fieldFormulaGroup.length; k++) {
            BIFormulaCalculateTarget.Block[] blocks = fieldFormulaGroup[k].getCalculateExpress();
            Map<String, Integer> map = new HashMap<String, Integer>();

            StringBuffer sb = new StringBuffer();
            sb.append("=");
            // Rebuilds the expression as '=' followed by the blocks, turning each target column
            // into a '$name' variable; blocks [A, ' + ', B] give '=$A + $B', with $A and $B mapped
            // to their positions in a row's value list.
            for (BIFormulaCalculateTarget.Block block : blocks) {
                if (block.isTarget()) {
                    String targetColumnName = block.getValue();
                    int colIndex = getTargetColumnIndex(targetColumnName);

                    // An unknown column is still written into the expression but gets no map
                    // entry, so evaluateFormula never sets that variable.
                    if (colIndex < 0) {
                        System.out.println("未找到原始列：" + targetColumnName);
                    } else {
                        Integer i = new Integer(colIndex);
                        // The stored value is the column's position among usable columns, i.e. the
                        // index into a RowData value list, not the index into columns.
                        map.put("$" + targetColumnName, useableColIndex.get(i));
                    }
                    sb.append("$" + targetColumnName);
                } else {
                    sb.append(block.getValue());
                }
            }
            String exp = sb.toString();

            BIDataColumn column = this.columns[fomulaIndex + k];
            NIOWriter writer = null;
            // 列类型: 3为日期, 0为数值, 1为字符串
            if (column.getType() == 3) {
                // Date formula columns write through a DateIndexWriter at path, numeric ones to
                // group_number_<field>.fcube and string ones to primary_<field>.fcube.
                writer = new DateIndexWriter(path, column.getFieldName());
            } else if (column.getType() == 0) {
                File dateCube = new File(path, "group_number_" + column.getFieldName() + ".fcube");
                writer = new DoubleNIOWriter(dateCube);
            } else if (column.getType() == 1) {
                File dateCube = new File(path, "primary_" + column.getFieldName() + ".fcube");
                writer = new StringIndexWriter(dateCube, column.getColumnSize());
            }

            // The writer is the map key, so writeRow and the save step find each formula's writer
            // and its expression together by iterating this map.
            formulaWriters.put(writer, new FormulaColumnWriter(exp, column, map));
        }
        //查询出修改的内容
        loadUpdatedRows();
        //进行写入
        long rowCount = writeCubeFiles(writers);

        BILogManager.getInstance().info_table_reading(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink()),
                System.currentTimeMillis() - startTime);
        // other.fcube is overwritten with the new total row count as a single string.
        File otherCube = new File(path, "other.fcube");
        List l = new ArrayList();
        l.add(String.valueOf(rowCount));
        CubeFileWriter.writeValueListToFile(l, otherCube);
        return rowCount;
    }

    /**
     * Resolves the key column from the first result column of the remove or modify SQL, then runs
     * the modify, remove and insert queries in that order, each on a fresh connection, buffering
     * rows through readRows; any failure becomes a RuntimeException naming the table.
     */
    private void loadUpdatedRows() {
        //获取到SingleTableUpdateAction中的删除sql,修改sql,插入sql
        SingleTableUpdateAction tableUpdateAction = BIInterfaceAdapter.getBIBusiPackManager().getSingleTableUpdateAction(tabledataKey.createKey());
        String removeSQL = tableUpdateAction.getRemove();
        String modifySQL = tableUpdateAction.getModify();
        //获取到创建数据列的数据源对象(DBSource)从中拿到Connection
        Connection c = ((DBDataSource) tabledataSrouce).getConnection();
        java.sql.Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        //记录是否已经开始计算sql查询时间
        boolean sqlTimeStarted = false;
        Table table = new Table(tabledataKey.getSchema(), tabledataKey.getTableName());
        try {
            // Stays -1 when the SQL's first column name matches no database column; with several
            // matches the last one wins.
            int remveKeyCol = -1;
            //取出sql中的主键
            if (!StringUtils.isEmpty(removeSQL)) {
                //当需要读取主键时,使用取到的第一个sql即可,如果为空则读取修改sql
                String pk = StringUtils.isEmpty(removeSQL) ? modifySQL : removeSQL;
                // Inside this branch removeSQL is non-empty, so the key column is always read from
                // removeSQL here.
                con = c.createConnection();
                //通过读取出sql语句对应的列信息,其中包含列名, 这列名即为该sql中操作的主键名
                ColumnInformation[] infoArray = DBUtils.checkInColumnInformation(con, pk);
                // Only the first column of the SQL's result is treated as the key.
                ColumnInformation col = infoArray[0];
                //找出该主键于当前使用的列中的索引
                for (int i = 0; i < this.databaseColumnLength; i++) {
                    if (ComparatorUtils.equals(col.getColumnName(), this.columns[i].getFieldName())) {
                        remveKeyCol = i;
                    }
                }
                // Each connection is closed right after its step; a failing close is only printed.
                try {
                    con.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            int modifyKeyCol = -1;
            if (!StringUtils.isEmpty(modifySQL)) {
                // When both SQL strings are set this still picks removeSQL, so the key column is
                // taken from the remove SQL's first column in that case.
                String pk = StringUtils.isEmpty(removeSQL) ? modifySQL : removeSQL;
                con = c.createConnection();
                ColumnInformation[] infoArray = DBUtils.checkInColumnInformation(con, pk);
                ColumnInformation col = infoArray[0];
                for (int i = 0; i < this.databaseColumnLength; i++) {
                    if (ComparatorUtils.equals(col.getColumnName(), this.columns[i].getFieldName())) {
                        modifyKeyCol = i;
                    }
                }
                try {
                    con.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            //如果上述两个sql中的主键名都没有找到,则抛异常
            if (modifyKeyCol == -1 && remveKeyCol == -1) {
                throw new RuntimeException(tabledataKey.toString() + "删除与修改sql没有设置主键");
            } else {
                //如果两个sql的主键名不同,也抛异常
                if (modifyKeyCol != -1 && remveKeyCol != -1
                        && modifyKeyCol != remveKeyCol) {
                    throw new RuntimeException(tabledataKey.toString() + "删除与修改sql主键不同");
                }
            }
            //主键名是那个不为空的主键名
            if (modifyKeyCol != -1) {
                keyColumnIndex = modifyKeyCol;
            } else {
                keyColumnIndex = remveKeyCol;
            }
            //如果主键名的数据类型是字符串,则使用ConcurrentHashMap来保存该数据
            if (columns[keyColumnIndex].getType() == 1) {
                removeRows = new ConcurrentHashMap();
                modifyRows = new ConcurrentHashMap();
                //如果主键名的数据类型是数字,则使用ConcurrentHashMap来保存该数据
            } else if (columns[keyColumnIndex].getType() == 0) {
                removeRows = new ConcurrentHashMap();
                modifyRows = new ConcurrentHashMap();
                //不支持日期类型的主键
            } else {
                // Date keys, and any type code other than 0 or 1, are rejected before any query
                // runs.
                throw new UnsupportedOperationException("不支持日期类型的主键");
            }
            //重新获取连接
            con = c.createConnection();
            StringBuffer sb = new StringBuffer();
            //通过方言生成带转义的table,column等语句
            Dialect dialect = DialectFactory.generateDialect(con);
            try {
                con.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            List fs = new ArrayList();

            //根据数据库方言对数据库字段做转义,并放入list中
            for (int i = 0; i < this.databaseColumnLength; i++) {
                // Only usable columns enter the select list; this order is the order readRows
                // reads result columns in.
                if (this.columns[i].isUsable()) {
                    fs.add("t." + dialect.column2SQL(this.columns[i].getFieldName()));
                }
            }
            //拼接查询的列
            for (int i = 0; i < fs.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(fs.get(i));
            }
            //如果修改sql不为空
            if (!StringUtils.isEmpty(modifySQL)) {
                // The key column name is appended without dialect quoting, while the selected
                // columns and the table are quoted.
                con = c.createConnection();
                //通过方言,给table对象生成有转义的sql查询语句,
                // 拼近成完整的sql查询语句: SELECT [columnList] FROM [Table].[Alias] t WHERE t.[主键字段] IN ([查询修改sql])
                String sql = new StringBuilder().append("SELECT ").append(sb.toString()).append(" FROM ").append(dialect.table2SQL(table)).append(" t").append(" WHERE ").append("t.").append(columns[keyColumnIndex].getFieldName()).append(" IN ").append("(").append(modifySQL).append(")").toString();
                // dealWithSqlCharSet is applied to the whole statement before it is sent.
                sql = dealWithSqlCharSet(sql, c);
                System.out.println("开始执行sql查询:" + sql);
                stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                try {
                    // A driver that rejects the fetch size is ignored; the query still runs with
                    // its default.
                    stmt.setFetchSize(dialect.getFetchSize());
                } catch (Exception e) {
                }
                // sqlTime marks the start of the first query actually run, whichever of the three
                // it is.
                sqlTime = System.currentTimeMillis();
                sqlTimeStarted = true;

                //执行查询语句,将最终的修改内容重新读入
                rs = stmt.executeQuery(sql);
                // Each modified key ends up in modifyRows with the row's current values; a key
                // returned twice keeps the last row.
                readRows(rs, c, MODIFY_ACTION, keyColumnIndex);
                try {
                    con.close();
                    stmt.close();
                    rs.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
            //如果删除sql不为空
            if (!StringUtils.isEmpty(removeSQL)) {
                con = c.createConnection();
                stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                try {
                    stmt.setFetchSize(dialect.getFetchSize());
                } catch (Exception e) {
                }
                //对删除sql做字符集转换
                removeSQL = dealWithSqlCharSet(removeSQL, c);
                System.out.println("开始执行sql查询:" + removeSQL);
                if (!sqlTimeStarted) {
                    sqlTime = System.currentTimeMillis();
                    sqlTimeStarted = true;
                }
                // The removal SQL runs as written. Only its first result column is read, typed as
                // the key column.
                rs = stmt.executeQuery(removeSQL);
                readRows(rs, c, REMOVE_ACTION, keyColumnIndex);
                try {
                    con.close();
                    stmt.close();
                    rs.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // The insert query runs on every call, whether or not remove or modify SQL was set.
            con = c.createConnection();
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            //获取插入sql并进行连接编码转换
            String sql = new StringBuilder().append("SELECT ").append(sb.toString()).append(" FROM ").append("(").append(tableUpdateAction.getInsert()).append(") ").append("t").toString();
            sql = dealWithSqlCharSet(sql, c);
            System.out.println("开始执行sql查询:" + sql);
            if (!sqlTimeStarted) {
                sqlTime = System.currentTimeMillis();
            }
            rs = stmt.executeQuery(sql);
            //对插入的数据集进行读取处理
            readRows(rs, c, INSERT_ACTION, keyColumnIndex);
        } catch (Throwable e) {
            e.printStackTrace();
            // The cause is only printed; callers see a RuntimeException carrying the table key.
            throw new RuntimeException(tabledataKey + ":增量更新失败");
        } finally {
            // Errors while closing are printed and not rethrown, so they never replace an earlier
            // failure.
            try {
                con.close();
                stmt.close();
                rs.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each result row into a RowData: for modify and insert, one value per usable database
     * column, typed by that column; for remove, a single key value typed by the key column.
     */
    private void readRows(ResultSet rs, Connection c, int act, int keyColumnIndex) throws Exception {
        //获取连接的编码转换信息
        String srcCharset = c.getOriginalCharsetName();
        String desCharset = c.getNewCharsetName();
        //判断是否进行转换
        boolean needConvert = StringUtils.isNotBlank(srcCharset) && StringUtils.isNotBlank(desCharset);
        while (rs.next()) {
            // i is the 1-based JDBC column position and advances only for usable columns, matching
            // the select list built in loadUpdatedRows.
            int i = 0;

            ArrayList rdata = new ArrayList();
            Object keyValue = null;
            for (int k = 0; k < this.databaseColumnLength; k++) {
                BIDataColumn column = this.columns[k];
                if (!column.isUsable()) {
                    continue;
                }
                i++;
                // For removal the first result column is read with the key column's type, since
                // the remove SQL returns keys rather than full rows.
                int type = act == REMOVE_ACTION ? this.columns[keyColumnIndex].getType() : column.getType();
                Object value = null;
                // 3为日期, 0为数值, 其余按字符串读取
                if (type == 3) {
                    Timestamp cValue = null;
                    // A timestamp that cannot be read becomes null instead of failing the row.
                    try {
                        cValue = rs.getTimestamp(i);
                    } catch (Exception e) {
                    }
                    value = cValue;
                } else if (type == 0) {
                    // getDouble returns 0 for SQL NULL, so numeric values read here are never
                    // null.
                    double d = rs.getDouble(i);
                    value = new Double(d);
                } else {
                    String s = rs.getString(i);
                    // Converted only when both charset names are set on the connection.
                    if (needConvert) {
                        String cs = dealWithValueCharSet(s, srcCharset, desCharset);
                        value = cs;
                    } else {
                        value = s;
                    }

                }
                // keyValue is set when the key column is read. A removal reads only the first
                // result column, which holds the key. Rows with a null key are not stored.
                if (k == keyColumnIndex || act == REMOVE_ACTION) {
                    keyValue = value;
                }
                rdata.add(value);
                // 删除只读取第一个可用列
                if (act != REMOVE_ACTION) {
                    continue;
                }
                break;
            }
            //这三种情况,删除,修改,插入用不同的集合转为来保存
            if (act == INSERT_ACTION) {
                // Inserted rows are kept in result order even with a null key; dropVanishedRows
                // later collapses them by key.
                insertedRows.add(new RowData(act, rdata));
            } else if (keyValue != null) {
                // put replaces any earlier row buffered under the same key.
                if (act == REMOVE_ACTION) {
                    removeRows.put(keyValue, new RowData(act, rdata));
                } else if (act == MODIFY_ACTION) {
                    modifyRows.put(keyValue, new RowData(act, rdata));
                }
            }
        }
    }

    /**
     * Copies the old cube, assigns row numbers to every modified and inserted row, writes their
     * values through the column and formula writers, saves all writers and records leftover free
     * row numbers; returns the old row count plus the rows appended after it.
     */
    private long writeCubeFiles(NIOWriter[] writers) {
        System.out.println("正在读取：" + tabledataKey.toString() + " Cube文件：");
        long rowCount = copyCubeFiles(writers);
        System.out.println("完成读取：" + tabledataKey.toString() + " Cube文件：");

        // removedLine.fcube lists row numbers freed by earlier runs; it has just been copied from
        // the old cube and is created empty if the old cube had none.
        File removeLineFile = new File(path, "removedLine.fcube");
        if (!removeLineFile.exists()) {
            try {
                removeLineFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (keyColumnIndex != -1) {
            // Group index over the old key column: for each key value it gives the old row numbers
            // holding that value.
            CubeCollectionGetter keyColGroup = cubeReader.loadGroup(columns[keyColumnIndex].createColumnKey(), new BITableRelation[0]);
            //得到原表中删除与修改的数据存在才有效的并保留
            dropVanishedRows();
            // Sized after dropVanishedRows, because that call can move inserts with known keys
            // into modifyRows; slots 0 to m-1 hold modified rows and the rest inserted rows.
            rowPositions = new int[modifyRows.size() + insertedRows.size()];

            // Keys are looked up in keySet order, so modifyGvis[i] belongs to the i-th key; the
            // entry loop below pairs rowPositions by entrySet order, which assumes both iterations
            // visit the map in the same order.
            Object[] modifyGvis = keyColGroup.get(modifyRows.keySet().toArray(keyColGroup.createKey(modifyRows.size())));

            // Every old row holding a modified key is excluded from the old groups; if a key spans
            // several rows, the last one visited is the row that gets rewritten.
            for (int i = 0; i < modifyGvis.length; i++) {
                final int slot = i;
                BrokenTraversalAction act = new BrokenTraversalAction() {
                    @Override
                    public boolean actionPerformed(int row) {
                        rowPositions[slot] = row;
                        excludedPositions.add(row);

                        return true;
                    }
                };

                ((GroupValueIndex) modifyGvis[i]).BrokenableTraversal(act);
            }
            int modifyIndex = 0;
            for (Iterator iterator = modifyRows.entrySet().iterator(); iterator.hasNext(); ) {
                Entry entry = (Entry) iterator.next();
                Object currentKey = entry.getKey();
                RowData rdata = (RowData) entry.getValue();
                // A key that is both modified and removed leaves removeRows here, before the
                // removal lookup, so its row is rewritten in place instead of freed.
                removeRows.remove(currentKey);
                // existingRows maps old row number to the new values and iterates in ascending row
                // order.
                existingRows.put(new Integer(rowPositions[modifyIndex++]), rdata);
            }
            // Row numbers freed by earlier runs, stored as strings.
            List removedRows = IndexUtils.readValueList(removeLineFile);
            // TreeSet keeps free row numbers ascending and merges duplicates, so inserts fill the
            // lowest free rows first.
            Set<Integer> remain = new TreeSet<Integer>(BIConstant.COMPARATOR.COMPARABLE.ASC);
            Object[] removeGvis = keyColGroup.get(removeRows.keySet().toArray(keyColGroup.createKey(removeRows.size())));
            // Every old row of a removed key becomes both free and excluded from the rebuilt
            // groups.
            for (int j = 0; j < removeGvis.length; j++) {
                final int removeIndex = j;
                BrokenTraversalAction act = new BrokenTraversalAction() {
                    @Override
                    public boolean actionPerformed(int row) {
                        remain.add(row);
                        excludedPositions.add(row);
                        return true;
                    }

                };
                ((GroupValueIndex) removeGvis[j]).BrokenableTraversal(act);
            }
            // Rows freed by earlier runs join the free set and are excluded from the rebuilt
            // groups as well.
            for (int i = 0; i < removedRows.size(); i++) {
                int r = Integer.parseInt((String) removedRows.get(i));
                remain.add(r);
                excludedPositions.add(r);
            }
            // Example: old rows 0 to 9, removedLine.fcube holding 7 and a removed key on row 3
            // give freePositions [3, 7]; three inserts then land on rows 3, 7 and 10 and the
            // returned count becomes 11.
            freePositions = new int[remain.size()];
            Iterator it = remain.iterator();
            int index = 0;
            while (it.hasNext()) {
                freePositions[index++] = ((Integer) it.next()).intValue();
            }
        }
        int index = 0;
        // Modified rows overwrite their old row numbers, taken in the same values order that
        // filled rowPositions.
        for (Object modifiedRow : modifyRows.values()) {
            RowData reader = (RowData) modifiedRow;
            if (rowPositions[index] != -1) {
                writeRow(writers, rowPositions[index], reader.values);
            }
            index++;
        }
        int writeIndex = 0;
        // Inserted rows take free rows in ascending order; once none are left they are appended at
        // rowCount, which grows by one per append. Each used free slot is set to -1 so it is not
        // saved as free again.
        for (Object insertedRow : insertedRows) {
            RowData reader = (RowData) insertedRow;
            if (writeIndex < freePositions.length) {
                writeRow(writers, freePositions[writeIndex], reader.values);
                rowPositions[index] = freePositions[writeIndex];
                freePositions[writeIndex] = -1;
                writeIndex++;
            } else {
                writeRow(writers, rowCount, reader.values);

                rowPositions[index] = (int) rowCount++;
            }
            index++;
        }
        // Date writers take min/max from the old cube before saving. Each column writer is saved
        // once, then cleared and nulled. Formula writers are saved once, then cleared.
        for (int columnIndex = 0; columnIndex < writers.length; columnIndex++) {
            if (writers[columnIndex] != null) {
                if (writers[columnIndex] instanceof DateIndexWriter) {
                    ((DateIndexWriter) writers[columnIndex]).updateMinMax(cubeReader.getMaxDate(new ColumnIndexKey(columnIndex)), cubeReader.getMinDate(new ColumnIndexKey(columnIndex)));
                }
                writers[columnIndex].save();

                writers[columnIndex].clear();
                writers[columnIndex] = null;
            }
        }
        for (NIOWriter formulaWriter : formulaWriters.keySet()) {
            formulaWriter.save();
            formulaWriter.clear();
        }
        // Rebuilds the free list from slots still not -1 and overwrites removedLine.fcube with it
        // in ascending order; with a single insert in the example above, row 7 stays listed for
        // the next run.
        List remainList = new ArrayList();
        Set<Integer> remain = new TreeSet<Integer>(BIConstant.COMPARATOR.COMPARABLE.ASC);

        for (int i = 0; i < freePositions.length; i++) {
            if (freePositions[i] != -1) {
                remain.add(freePositions[i]);
            }
        }
        for (Object r : remain) {
            remainList.add(String.valueOf(r));
        }

        CubeFileWriter.writeValueListToFile(remainList, removeLineFile);
        return rowCount;
    }

    /**
     * Reconciles buffered changes with the old cube before row numbers are assigned: remove and
     * modify keys absent from the old key index are dropped, and inserts whose key already exists
     * are moved to modifyRows so they overwrite the old row instead of adding a second one.
     */
    private void dropVanishedRows() {
        // Position of the key column within the row values. It is used for reading inserted
        // values.
        int colIndex = useableColIndex.get(keyColumnIndex).intValue();
        CubeCollectionGetter getter = cubeReader.loadGroup(columns[keyColumnIndex].createColumnKey(), new BITableRelation[0]);
        for (Iterator iterator = removeRows.entrySet().iterator(); iterator.hasNext(); ) {
            Entry entry = (Entry) iterator.next();
            Object currentKey = entry.getKey();
            Object[] keyArrays = getter.createKey(1);
            keyArrays[0] = currentKey;
            GroupValueIndex index = (GroupValueIndex) getter.get(keyArrays)[0];
            // A key with no group, or an empty one, has no old row to free or rewrite.
            if (index == null || index.isAllEmpty()) {
                iterator.remove();
            }
        }
        for (Iterator iterator = modifyRows.entrySet().iterator(); iterator.hasNext(); ) {
            Entry entry = (Entry) iterator.next();
            Object currentKey = entry.getKey();
            Object[] keyArrays = getter.createKey(1);
            keyArrays[0] = currentKey;
            GroupValueIndex index = (GroupValueIndex) getter.get(keyArrays)[0];
            if (index == null || index.isAllEmpty()) {
                iterator.remove();
            }
        }
        Iterator iterator = insertedRows.iterator();
        // Inserts are collapsed by key: a later row with the same key replaces an earlier one, and
        // the surviving rows follow HashMap order rather than query order.
        Map iraMap = new HashMap();
        while (iterator.hasNext()) {
            RowData data = (RowData) iterator.next();
            iraMap.put(data.values.get(colIndex), data);
        }
        List exists = new ArrayList();
        for (Iterator it = iraMap.entrySet().iterator(); it.hasNext(); ) {
            Entry entry = (Entry) it.next();
            Object currentKey = entry.getKey();
            RowData data = (RowData) entry.getValue();
            Object keyArrays[] = getter.createKey(1);
            keyArrays[0] = currentKey;
            GroupValueIndex index = (GroupValueIndex) getter.get(keyArrays)[0];
            // Only rows whose key is unknown to the old cube stay as inserts.
            if (index == null || index.isAllEmpty()) {
                exists.add(data);
            } else {
                // A known key turns the insert into a modification and replaces any modify row
                // already buffered for that key.
                modifyRows.put(currentKey, data);
            }
        }

        insertedRows = exists;
    }

    /**
     * Writes one row at the given row number: each usable database column takes its value from the
     * row's value list through useableColIndex, and each usable formula column takes its formula
     * evaluated over the same list.
     */
    private void writeRow(NIOWriter[] writers, long rowCount, ArrayList arrayList) {
        for (int j = 0; j < writers.length; j++) {
            if (columns[j].isUsable()) {
                writers[j].add(rowCount, arrayList.get(useableColIndex.get(j).intValue()));
            }
        }
        for (Iterator iterator = formulaWriters.entrySet().iterator(); iterator.hasNext(); ) {
            Entry entry = (Entry) iterator.next();
            if (((FormulaColumnWriter) entry.getValue()).column.isUsable()) {
                ((NIOWriter) entry.getKey()).add(rowCount, evaluateFormula(arrayList, (FormulaColumnWriter) entry.getValue()));
            }
        }
    }

    /**
     * Copies each file the writers will update, with its numbered versions, plus removedLine.fcube
     * from the old table path into the build path, so new values are written over a full copy of
     * the old cube; returns the old cube's row count, where appended rows start.
     */
    protected long copyCubeFiles(NIOWriter[] writers) {
        File srcPath = new File(((CubeTableReader) cubeReader).getTablePath());
        File descPath = new File(path);
        if (!descPath.exists()) {
            descPath.mkdirs();
        }

        for (NIOWriter writer : writers) {
            File indexCube = writer.getBaseFile();
            // Date writers keep values and range in separate files; both are copied and the stored
            // range is loaded into the writer, first line max and second line min. With fewer than
            // two lines the writer's range is left unchanged.
            if (writer instanceof DateIndexWriter) {
                String name = null;
                name = ((DateIndexWriter) writer).getDateFile().getName();
                copyFileVersions(name, srcPath, descPath);
                File maxMinFile = ((DateIndexWriter) writer).getMaxMinFile();
                copyFileVersions(maxMinFile.getName(), srcPath, descPath);
                List maxMinValues = IndexUtils.readValueList(maxMinFile);
                if (maxMinValues.size() > 1) {
                    long max = Long.parseLong((String) maxMinValues.get(0));
                    long min = Long.parseLong((String) maxMinValues.get(1));
                    ((DateIndexWriter) writer).setMinMax(min, max);
                }
            } else {
                copyFileVersions(indexCube.getName(), srcPath, descPath);
            }
        }

        // Formula writers get the same copy as column writers, so rows not touched by this run
        // keep their old formula values.
        for (NIOWriter writer : formulaWriters.keySet()) {
            File indexCube = writer.getBaseFile();
            if (writer instanceof DateIndexWriter) {
                String name = null;
                name = ((DateIndexWriter) writer).getDateFile().getName();
                copyFileVersions(name, srcPath, descPath);
                File maxMinFile = ((DateIndexWriter) writer).getMaxMinFile();
                copyFileVersions(maxMinFile.getName(), srcPath, descPath);
                List maxMinValues = IndexUtils.readValueList(maxMinFile);
                if (maxMinValues.size() > 1) {
                    long max = Long.parseLong((String) maxMinValues.get(0));
                    long min = Long.parseLong((String) maxMinValues.get(1));
                    ((DateIndexWriter) writer).setMinMax(min, max);
                }
            } else {
                copyFileVersions(indexCube.getName(), srcPath, descPath);
            }

        }

        String name = "removedLine.fcube";
        copyFileVersions(name, srcPath, descPath);
        return cubeReader.getRowCount();
    }

    // 复制文件name及其各版本name_1, name_2...
    private void copyFileVersions(String name, File srcPath, File descPath) {
        // Copies name, then name_1, name_2 and so on, stopping at the first missing file; if name
        // itself is missing nothing is copied. A failed copy is printed and the next version is
        // still tried.
        int i = 0;
        File rFile = new File(srcPath, name);
        while (rFile.exists()) {
            try {
                IndexUtils.copyFile(rFile, new File(descPath, rFile.getName()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            i++;
            rFile = new File(srcPath, name + "_" + i);
        }
    }

    /**
     * Builds a column's group index over rowCount + freePositions.length rows, so writeCubeFiles
     * must have filled freePositions first. String and date columns are always indexed; numeric
     * columns only when they are a primary key, foreign key or the id field of idParentId.
     */
    @Override
    protected void createIndex(int columnIndex, long rowCount) {
        BIDataColumn column = columns[columnIndex];

        boolean pk = SingleCubeManager.getInstance().getGeneratringObject().isPrimayKey(column);
        boolean fk = SingleCubeManager.getInstance().getGeneratringObject().isForeignKey(column);
        int type = column.getType();
        // 1为字符串, 0为数值, 3为日期
        if (type == 1) {
            BILogManager.getInstance().info_column(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink()), column.getFieldName(), 0L, 0);
            createStringIndex(columnIndex, pk, rowCount + freePositions.length);
        } else if (type == 0) {
            if (pk || fk || (idParentId != null && ComparatorUtils.equals(idParentId.getIdFieldName(), column.getFieldName()))) {
                BILogManager.getInstance().info_column(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink()), column.getFieldName(), 0L, 0);
                createNumberIndex(columnIndex, pk, rowCount + freePositions.length);
            }
        } else if (type == 3) {
            BILogManager.getInstance().info_column(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink()), column.getFieldName(), 0L, 0);
            long start = System.currentTimeMillis();

            // The date reader is opened over the build path and cleared once the index is built.
            DateIndexReader reader = new DateIndexReader(path, column.getFieldName(), rowCount + freePositions.length, null);
            createDateColumnIndex(reader, columnIndex, column, rowCount + freePositions.length);
            reader.clear();
            BILogManager.getInstance().info_column(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink()), column.getFieldName(), System.currentTimeMillis() - start);
        }
    }

    /**
     * Merges three sorted streams into the new string group index: the old value groups minus
     * excluded rows, the new values of modified rows at their old rows, and inserted rows' values
     * at their assigned rows. Each value with at least one row is written with the next ordinal x
     * and its row bitmap bytes.
     */
    private void createStringIndex(int columnIndex, boolean pk, long rowCount) {
        final long start = System.currentTimeMillis();
        int colIndex = useableColIndex.get(columnIndex).intValue();
        Map<String, IntList> modiftyListMap = new TreeMap<String, IntList>(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
        Map<String, IntList> addListMap = new TreeMap<String, IntList>(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
        for (Iterator iterator = existingRows.entrySet().iterator(); iterator.hasNext(); ) {
            Entry entry = (Entry) iterator.next();
            String val = (String) ((RowData) entry.getValue()).values.get(colIndex);
            // Null values get no group.
            if (val == null) {
                continue;
            }
            IntList listA = modiftyListMap.get(val);
            if (listA == null) {
                listA = new IntList();
                modiftyListMap.put(val, listA);
            }
            listA.add(((Integer) entry.getKey()).intValue());
        }

        // Starts at modifyRows.size() - 1 and increments before use, so the first inserted row
        // reads rowPositions[modifyRows.size()]; the increment precedes the null check, so skipped
        // rows still consume their slot.
        int rowIndex = modifyRows.size() - 1;
        for (Iterator iterator = insertedRows.iterator(); iterator.hasNext(); ) {
            String val = (String) ((RowData) iterator.next()).values.get(colIndex);
            rowIndex++;
            if (val == null) {
                continue;
            }
            IntList listA = addListMap.get(val);
            if (listA == null) {
                listA = new IntList();
                addListMap.put(val, listA);
            }
            listA.add(rowPositions[rowIndex]);
        }
        File colGroup = new File(path, "group_" + columns[columnIndex].getFieldName() + ".fcube");
        StringIndexWriter writer = new StringIndexWriter(colGroup, columns[columnIndex].getColumnSize());

        ArrayIndexWriter valueWriter = new ArrayIndexWriter(createColumnIndexPath(path, columnIndex));
        Iterator ritr = ((StringReadGroupMap) cubeReader.loadGroup(columns[columnIndex].createColumnKey(), new BITableRelation[0])).entrySet().iterator();
        Iterator addItr = addListMap.entrySet().iterator();
        Iterator modifyItr = modiftyListMap.entrySet().iterator();
        int x = 0;
        Comparator comparator = BIConstant.COMPARATOR.STRING.ASC_STRING_CC;
        // All three cursors share one comparator; the merge assumes the old group map iterates in
        // that same ascending order.
        MergeCursor removeCur = new MergeCursor(ritr, true, comparator);
        MergeCursor addCur = new MergeCursor(addItr, false, comparator);
        MergeCursor modifyCur = new MergeCursor(modifyItr, false, comparator);

        // Each pass picks the smallest current key across the cursors and takes rows from every
        // cursor positioned on it, advancing only those. Example: old keys [a, c], inserts [b] and
        // modifies [c] give passes a, b, c, with c's remaining old rows ORed with its modified
        // rows.
        while (!removeCur.exhausted || !addCur.exhausted || !modifyCur.exhausted) {
            TreeSet result = new TreeSet(comparator);
            if (!removeCur.exhausted && removeCur.currentEntry.getKey() != null) {
                result.add(removeCur.currentEntry.getKey());
            }
            if (!addCur.exhausted && addCur.currentEntry.getKey() != null) {
                result.add(addCur.currentEntry.getKey());
            }
            if (!modifyCur.exhausted && modifyCur.currentEntry.getKey() != null) {
                result.add(modifyCur.currentEntry.getKey());
            }
            Object value = result.iterator().next();
            GroupValueIndex gvi = null;
            GroupValueIndex rc = removeCur.takeIndexFor(value, pk);
            GroupValueIndex add = addCur.takeIndexFor(value, pk);
            GroupValueIndex remain = modifyCur.takeIndexFor(value, pk);
            if (rc != null) {
                gvi = rc;
            }
            if (add != null) {
                if (gvi == null) {
                    gvi = add;
                } else {
                    gvi = gvi.OR(add);
                }
            }
            if (remain != null) {
                if (gvi == null) {
                    gvi = remain;
                } else {
                    gvi = gvi.OR(remain);
                }
            }

            // A value whose old rows were all excluded and which gained no new rows is skipped,
            // and x does not advance.
            if (gvi.get1PostionCount() == 0) {
                continue;
            }
            writer.add(x, (String) value);
            valueWriter.add(x, gvi.getBytes());
            x++;
        }
        writer.clear();
        valueWriter.clear();
        // groupCounts records how many distinct values were written for this column.
        groupCounts[columnIndex] = x;
        writeIndexVersion(columns[columnIndex].getFieldName());
        BILogManager.getInstance().info_column(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(),
                        tabledataKey.getTableName(), tabledataKey.getDBLink()),
                columns[columnIndex].getFieldName(),
                System.currentTimeMillis() - start);
    }

    /**
     * Cursor over one sorted key-to-rows iterator used by the merges. fromReader marks the old
     * cube's group map, whose row sets are filtered through excludedPositions; the other iterators
     * hold IntList row numbers of new rows.
     */
    private class MergeCursor {
        private Iterator entries;
        private boolean fromReader;
        private boolean exhausted = false;
        private Entry currentEntry;
        private Comparator comparator;


        /**
         * Reads the first entry on construction, so an empty iterator starts exhausted.
         */
        private MergeCursor(Iterator entries, boolean fromReader, Comparator comparator) {
            this.entries = entries;
            this.fromReader = fromReader;
            this.comparator = comparator;
            advance();
        }


        /**
         * Returns null and stays put unless its current key compares equal to key; otherwise
         * builds an index over that key's rows and advances one entry.
         */
        private GroupValueIndex takeIndexFor(Object key, boolean primaryKey) {
            if (!exhausted && comparator.compare(key, currentEntry.getKey()) == 0) {
                GroupValueIndex rcIndex = null;
                if (fromReader) {
                    final GroupValueIndex existence = (GroupValueIndex) currentEntry.getValue();
                    final IntList rcList = new IntList();
                    TraversalAction action = new TraversalAction() {
                        @Override
                        public void actionPerformed(int[] values) {
                            for (int j = 0; j < values.length; j++) {
                                if (!excludedPositions.contains(values[j])) {
                                    rcList.add(values[j]);
                                }
                            }
                        }
                    };
                    existence.Traversal(action);

                    // A primary-key column gets an IDGroupValueIndex, any other column a
                    // LargeGroupValueIndex.
                    rcIndex = primaryKey ? new IDGroupValueIndex(rcList.toArray(), rowCount) : LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, rcList.toArray());
                } else {
                    rcIndex = primaryKey ? new IDGroupValueIndex(((IntList) currentEntry.getValue()).toArray(), rowCount) : LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, ((IntList) currentEntry.getValue()).toArray());
                }
                advance();
                return rcIndex;
            }
            return null;
        }

        private void advance() {
            if (entries.hasNext()) {
                currentEntry = (Entry) entries.next();
            } else {
                exhausted = true;
            }
        }
    }

    /**
     * Same three-way merge as createStringIndex but for numeric values: Double keys ordered by the
     * ascending comparable comparator and written through a DoubleNIOWriter.
     */
    private void createNumberIndex(int columnIndex, boolean pk, long rowCount) {
        long start = System.currentTimeMillis();
        int colIndex = useableColIndex.get(columnIndex).intValue();
        Map addListMap = new TreeMap(BIConstant.COMPARATOR.COMPARABLE.ASC);
        Map modiftyListMap = new TreeMap(BIConstant.COMPARATOR.COMPARABLE.ASC);
        for (Iterator iterator = existingRows.entrySet().iterator(); iterator.hasNext(); ) {
            Entry entry = (Entry) iterator.next();
            Double val = (Double) ((RowData) entry.getValue()).values.get(colIndex);
            if (val == null) {
                continue;
            }
            IntList listA = (IntList) modiftyListMap.get(val);
            if (listA == null) {
                listA = new IntList();
                modiftyListMap.put(val, listA);
            }
            listA.add(((Integer) entry.getKey()).intValue());
        }

        Iterator iterator = insertedRows.iterator();
        // Same slot counting as the string version: inserted row j reads
        // rowPositions[modifyRows.size() + j], and null values still consume their slot.
        int rowIndex = modifyRows.size() - 1;
        while (iterator.hasNext()) {
            Double val = (Double) ((RowData) iterator.next()).values.get(colIndex);
            rowIndex++;
            if (val == null) {
                continue;
            }

            IntList listA = (IntList) addListMap.get(val);
            if (listA == null) {
                listA = new IntList();
                addListMap.put(val, listA);
            }
            listA.add(rowPositions[rowIndex]);
        }
        File colGroup = new File(path, "group_" + columns[columnIndex].getFieldName() + ".fcube");

        DoubleNIOWriter writer = new DoubleNIOWriter(colGroup);

        ArrayIndexWriter vw = new ArrayIndexWriter(createColumnIndexPath(path, columnIndex));

        Iterator gitr = ((NumberReadGroupMap) cubeReader.loadGroup(columns[columnIndex].createColumnKey(), new BITableRelation[0])).entrySet().iterator();

        Iterator ritr = addListMap.entrySet().iterator();
        Iterator remitr = modiftyListMap.entrySet().iterator();

        int x = 0;

        Comparator comparator = BIConstant.COMPARATOR.COMPARABLE.ASC;
        MergeCursor removeCur = new MergeCursor(gitr, true, comparator);
        MergeCursor addCur = new MergeCursor(ritr, false, comparator);
        MergeCursor modifyCur = new MergeCursor(remitr, false, comparator);

        while (!removeCur.exhausted || !addCur.exhausted || !modifyCur.exhausted) {
            TreeSet result = new TreeSet(comparator);
            if (!removeCur.exhausted && removeCur.currentEntry.getKey() != null) {
                result.add(removeCur.currentEntry.getKey());
            }
            if (!addCur.exhausted && addCur.currentEntry.getKey() != null) {
                result.add(addCur.currentEntry.getKey());
            }
            if (!modifyCur.exhausted && modifyCur.currentEntry.getKey() != null) {
                result.add(modifyCur.currentEntry.getKey());
            }
            Object value = result.iterator().next();
            GroupValueIndex gvi = null;
            GroupValueIndex rc = removeCur.takeIndexFor(value, pk);
            GroupValueIndex add = addCur.takeIndexFor(value, pk);
            GroupValueIndex remain = modifyCur.takeIndexFor(value, pk);
            if (rc != null) {
                gvi = rc;
            }
            if (add != null) {
                if (gvi == null) {
                    gvi = add;
                } else {
                    gvi = gvi.OR(add);
                }
            }
            if (remain != null) {
                if (gvi == null) {
                    gvi = remain;
                } else {
                    gvi = gvi.OR(remain);
                }
            }
            if (gvi.get1PostionCount() == 0) {
                continue;
            }
            writer.add(x, (Double) value);
            vw.add(x, gvi.getBytes());
            x++;
        }
        groupCounts[columnIndex] = x;
        writer.clear();
        vw.clear();
        writeIndexVersion(columns[columnIndex].getFieldName());
        BILogManager.getInstance().info_column(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink()),
                columns[columnIndex].getFieldName(), System.currentTimeMillis() - start);
    }

    /**
     * Builds a grouped string column's index: values are first mapped through the group's
     * value-to-key map, unmapped values keeping themselves, then the old groups minus excluded
     * rows are walked in order and joined with new rows of the same key.
     */
    @Override
    protected void createGroupStringColumnIndex(StringIndexReader valueReader, int columnIndex, BIFieldGroupRelation group, long rowCount) {
        Map valueKeyMap = group.createValueKeyMap();
        int colIndex = useableColIndex.get(columnIndex).intValue();
        Map modiftyListMap = new TreeMap(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
        Map addListMap = new TreeMap(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);

        for (Iterator iterator = existingRows.entrySet().iterator(); iterator.hasNext(); ) {
            Entry entry = (Entry) iterator.next();
            String gsVal = (String) ((RowData) entry.getValue()).values.get(colIndex);
            if (gsVal == null) {
                continue;
            }
            // Example: if the group maps 'x' to 'G', a modified row holding 'x' is counted under
            // 'G'.
            String val = valueKeyMap.get(gsVal) == null ? gsVal : (String) valueKeyMap.get(gsVal);
            IntList listA = (IntList) modiftyListMap.get(val);
            if (listA == null) {
                listA = new IntList();
                modiftyListMap.put(val, listA);
            }
            listA.add(((Integer) entry.getKey()).intValue());
        }

        Iterator iterator = insertedRows.iterator();
        // Inserted row j reads rowPositions[modifyRows.size() + j]; the increment comes before the
        // null check, so null values still consume their slot.
        int rowIndex = modifyRows.size() - 1;
        while (iterator.hasNext()) {
            rowIndex++;
            String gsVal = (String) ((RowData) iterator.next()).values.get(colIndex);
            if (gsVal == null) {
                continue;
            }
            String val = valueKeyMap.get(gsVal) == null ? gsVal : (String) valueKeyMap.get(gsVal);
            IntList listA = (IntList) addListMap.get(val);
            if (listA == null) {
                listA = new IntList();
                addListMap.put(val, listA);
            }
            listA.add(rowPositions[rowIndex]);
        }
        File colGroup = new File(path, "group_" + columns[columnIndex].getFieldName() + ".fcube");
        StringIndexWriter writer = new StringIndexWriter(colGroup, columns[columnIndex].getColumnSize());

        ArrayIndexWriter valueWriter = new ArrayIndexWriter(createColumnIndexPath(path, columnIndex));

        Iterator ritr = ((StringReadGroupMap) cubeReader.loadGroup(columns[columnIndex].createColumnKey(), new BITableRelation[0])).entrySet().iterator();
        Iterator addItr = addListMap.entrySet().iterator();
        Iterator modifyItr = modiftyListMap.entrySet().iterator();
        Entry modifyEntry = null;
        Entry addEntry = null;
        if (addItr.hasNext()) {
            addEntry = (Entry) addItr.next();
        }
        if (modifyItr.hasNext()) {
            modifyEntry = (Entry) modifyItr.next();
        }
        int x = 0;
        // The add and modify pointers advance only when their current key equals the current old
        // key, so they match only while the new keys appear in the same order as the old map.
        while (ritr.hasNext()) {
            Entry entry = (Entry) ritr.next();
            String value = (String) entry.getKey();
            GroupValueIndex gvi = (GroupValueIndex) entry.getValue();
            //去掉原表中被删除或被修改的行
            final IntList rcList = new IntList();
            TraversalAction accAction = new TraversalAction() {
                @Override
                public void actionPerformed(int[] values) {
                    for (int j = 0; j < values.length; j++) {
                        if (!excludedPositions.contains(values[j])) {
                            rcList.add(values[j]);
                        }
                    }
                }
            };
            gvi.Traversal(accAction);

            // Every old value starts as a LargeGroupValueIndex of its remaining rows, whatever the
            // column's key status.
            GroupValueIndex index = LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, rcList.toArray());

            if (addEntry != null && value.equals(addEntry.getKey())) {
                //合并新增行的索引
                GroupValueIndex remain = LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, ((IntList) addEntry.getValue()).toArray());
                index = index.OR(remain);
                //取得下一个
                if (addItr.hasNext()) {
                    addEntry = (Entry) addItr.next();
                } else {
                    addEntry = null;
                }
            }
            //合并修改行的索引
            if (modifyEntry != null && value.equals(modifyEntry.getKey())) {
                GroupValueIndex remain = LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, ((IntList) modifyEntry.getValue()).toArray());
                index = index.OR(remain);
                //取得下一个
                if (modifyItr.hasNext()) {
                    modifyEntry = (Entry) modifyItr.next();
                } else {
                    modifyEntry = null;
                }
            }
            //如果修改后该值已经没有对应的行了,则不写入该值
            if (index.get1PostionCount() == 0) {
                continue;
            }
            writer.add(x, value);
            valueWriter.add(x, index.getBytes());
            x++;
        }

        // Add entries left after the old groups are written after them, each ORed with a modify
        // entry of equal key; these are written without the empty-group check.
        while (addEntry != null) {
            String value = (String) addEntry.getKey();
            GroupValueIndex index = LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, ((IntList) addEntry.getValue()).toArray());
            if (modifyEntry != null && value.equals(modifyEntry.getKey())) {
                GroupValueIndex remain = LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, ((IntList) modifyEntry.getValue()).toArray());
                index = index.OR(remain);
                if (modifyItr.hasNext()) {
                    modifyEntry = (Entry) modifyItr.next();
                } else {
                    modifyEntry = null;
                }
            }
            writer.add(x, (String) addEntry.getKey());
            valueWriter.add(x, index.getBytes());
            x++;
            if (addItr.hasNext()) {
                addEntry = (Entry) addItr.next();
            } else {
                addEntry = null;
            }
        }
        // Modify entries still left are written last, each on its own.
        while (modifyEntry != null) {
            GroupValueIndex index = LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, ((IntList) modifyEntry.getValue()).toArray());
            writer.add(x, (String) modifyEntry.getKey());
            valueWriter.add(x, index.getBytes());
            x++;

            if (modifyItr.hasNext()) {
                modifyEntry = (Entry) modifyItr.next();
            } else {
                modifyEntry = null;
            }
        }
        // groupCounts records the number of values written for this column.
        groupCounts[columnIndex] = x;


        valueWriter.clear();
        writer.clear();
    }

    /**
     * Builds indexes for the formula columns, which start at column i, and prints progress against
     * len; with i = 8, k = 1 and len = 12 it prints 10 / 12 * 100 truncated, 83%.
     */
    @Override
    protected void createFieldFormulaIndexMap(int i, int len, long rowCount) {
        for (int k = 0; k < fieldFormulaGroup.length; k++) {
            createIndex(i + k, rowCount);
            System.out.println("完成：" + (int) ((float) (i + k + 1) / (float) (len) * 100) + "%");
        }
    }

    /**
     * Sets each mapped '$name' variable on the formula's own Calculator from the row's value list,
     * then evaluates the expression; a string column gets the result's toString, and an evaluation
     * error yields null.
     */
    protected Object evaluateFormula(ArrayList arrayList, FormulaColumnWriter aformula) {
        Iterator it = aformula.columnIndexes.entrySet().iterator();
        Calculator cal = aformula.calculator;
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            String varName = ((String) entry.getKey());
            Integer colIndex = (Integer) entry.getValue();
            // Variables with no resolved column are not set on the calculator for this row.
            if (colIndex != null) {
                Object val = arrayList.get(colIndex.intValue());

                cal.set(varName, val);
            }
        }
        try {
            if (aformula.column.getType() == 1) {
                return cal.eval(aformula.expression).toString();
            }
            return cal.eval(aformula.expression);
        } catch (UtilEvalError e1) {
            return null;
        }
    }

    /**
     * Releases the old cube reader if one was found at construction.
     */
    @Override
    public void release() {
        if (cubeReader != null) {
            cubeReader.release();
        }
    }

    /**
     * Per-formula state: the expression built in writeSimpleIndex, its target column and the
     * '$name' to row-position map; each formula has its own Calculator, reused for every row.
     */
    private class FormulaColumnWriter {
        private Calculator calculator = Calculator.createCalculator();

        private String expression;

        private Map<String, Integer> columnIndexes;
        private BIDataColumn column;


        private FormulaColumnWriter(String exp, BIDataColumn column, Map<String, Integer> map) {
            this.expression = exp;
            this.column = column;
            this.columnIndexes = map;
        }
    }

    /**
     * A buffered database row: action is the code it was read with, values the typed column values
     * in usable-column order, or only the key for removals.
     */
    private class RowData {
        private int action;
        private ArrayList values;

        public RowData(int action, ArrayList rdata) {
            this.action = action;
            this.values = rdata;
        }

    }

}
