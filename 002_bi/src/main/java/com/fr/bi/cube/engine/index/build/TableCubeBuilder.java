/*
 * Builds the cube files for one table in two phases that share the columns, groupCounts, rowCount
 * and path fields. generateSimpleCube picks the usable columns and lays out database, group,
 * formula and id/parent columns in one slot array. It writes their descriptions to main.fcube and
 * has the data source stream raw values into per-column value files. generateIndexes does nothing
 * unless that first phase finished; it turns the value files into sorted group value files and
 * bitmap indexes, then writes group count, version and SQL time files. generateCube runs both
 * phases in order, while call runs only the first.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiField;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.SingleCubeManager;
import com.fr.bi.cube.engine.reader.DateIndexReader;
import com.fr.bi.cube.engine.reader.StringIndexReader;
import com.fr.bi.cube.engine.writer.ArrayIndexWriter;
import com.fr.bi.cube.engine.writer.DateIndexWriter;
import com.fr.bi.cube.engine.writer.StringIndexWriter;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IDGroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.newio.NIOReader;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.newio.write.DoubleNIOWriter;
import com.fr.bi.cube.engine.newio.write.IntNIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BIAbstractDataSource;
import com.fr.bi.data.tabledatapackage.BIDataSource;
import com.fr.bi.log.BILogManager;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implementing Callable lets the read phase be submitted to an executor; the index phase must then
 * be started separately through generateIndexes on the same builder.
 */
public class TableCubeBuilder implements CubeGenerator, Callable<Object> {
    /**
     * 2^19 = 524288. It is used only to size the thread pool in createColumnIndexes, where larger
     * tables get fewer threads.
     */
    private static final int CHUNK_SIZE = (1 << 19);

    /**
     * Supplies the table structure, the derived field relations, the row data and the SQL time.
     */
    protected BIDataSource tabledataSrouce;

    /**
     * Identifies the table and is the key for every log entry this builder writes.
     */
    protected BITableKey tabledataKey;

    /**
     * 表包含的bi字段
     */
    protected BIDataColumn[] columns;
    /**
     * 各个字段不重复值的数量
     */
    protected long[] groupCounts;


    /**
     * 表对应的文件夹路径
     */
    protected String path;

    /**
     * Number of columns that come straight from the database. They occupy columns[0 ..
     * databaseColumnLength-1] and are the only ones that get raw value writers in the read phase.
     */
    protected int databaseColumnLength;

    /**
     * Empty by default so the slot count can be summed safely; generateSimpleCube replaces it with
     * the source's group relations.
     */
    protected BIFieldGroupRelation[] fieldGroup = new BIFieldGroupRelation[0];

    /**
     * Empty by default like fieldGroup; generateSimpleCube replaces it with the source's formula
     * relations.
     */
    protected BIFieldFormulaRelation[] fieldFormulaGroup = new BIFieldFormulaRelation[0];

    /**
     * Optional id/parent relation. When null, no slots are appended for it and createIndex builds
     * no index for number columns.
     */
    protected BIFieldUnionRelation idParentId;

    private static final String READ_PROGRESS_LABEL = "读取并分组完成进度";
    private static final String WRITE_PROGRESS_LABEL = "写入索引完成进度";
    /**
     * Version given at construction. writeIndexVersion stores version+1 and writeTableVersion
     * increments the field, so index and table files carry the same number as long as indexes are
     * written first.
     */
    private int version = 0;

    /**
     * Row count returned by the data source in the read phase; the whole index phase, including
     * ColumnIndexTask, reads it.
     */
    protected long rowCount = 0;
    /**
     * When true, the read phase does not fetch the SQL time, so sqlTime keeps its previous value.
     */
    protected boolean isIncreaseLoader = false;

    /**
     * Set true only at the end of a successful read phase; generateIndexes returns immediately
     * while it is false, so a failed read never produces indexes.
     */
    private boolean built;

    /**
     * Stays -1 until a non-incremental read completes; writeSqlTime stores whatever value it
     * holds.
     */
    protected long sqlTime = -1;

    /**
     * Maps a database column index to its position among usable columns. Values are assigned as
     * the current map size, so they run 0, 1, 2 in column order; usable columns 0, 2 and 5 map to
     * 0, 1 and 2.
     */
    protected Map<Integer, Integer> useableColIndex = new ConcurrentHashMap<Integer, Integer>();


    /**
     * Builds the key from the four names and lets BIAbstractDataSource create the matching data
     * source; the output folder is the temp table path for the same names.
     */
    public TableCubeBuilder(String dbName, String schema, String tableName, String dbLink, int version) {
        tabledataKey = new BITableKey(dbName, schema, tableName, dbLink);
        tabledataSrouce = BIAbstractDataSource.createBIDataSource(tabledataKey);
        path = IndexUtils.getTempTablePath(dbName, schema, tableName, dbLink);
        this.version = version;
    }

    /**
     * Takes the key from an existing data source and derives the same temp path the other
     * constructor would.
     */
    public TableCubeBuilder(BIDataSource dataSrouce, int version) {
        this.tabledataKey = dataSrouce.getTableKey();
        this.tabledataSrouce = dataSrouce;
        path = IndexUtils.getTempTablePath(tabledataKey.getDbName(), tabledataKey.getSchema(),
                tabledataKey.getTableName(), tabledataKey.getDBLink());
        this.version = version;
    }


    protected void writeStartLog() {
        System.out.println("开始生成表：" + tabledataKey.toString() + " Cube文件：");
    }

    /**
     * 读取表的字段信息并写入main.fcube，然后读取数据生成简单索引
     */
    public void generateSimpleCube() {
        writeStartLog();
        // Cleared first so a rerun that fails part way leaves the index phase disabled.
        built = false;
        long start = System.currentTimeMillis();

        //1.获取所有表对应的字段信息，表字段结构（bi表字段以及分组选择字段）
        System.out.println("表: " + tabledataKey.toString() + "获取字段信息：");
        long startInfo = System.currentTimeMillis();
        BITable table = tabledataSrouce.getBaseBITable();

        Iterator colIt = table.getBIColumnIterator();
        fieldGroup = tabledataSrouce.getFieldGroupRelation();
        fieldFormulaGroup = tabledataSrouce.getFieldFormulaRelation();
        idParentId = tabledataSrouce.getFieldUnionRelation();

        databaseColumnLength = table.getBIColumnLength();
        // Total slot count: database columns, then group, formula and id/parent columns, in that
        // order. Example: 10 database columns, 2 group fields, 1 formula and a 2-column id/parent
        // relation give 15 slots.
        int columnLength = databaseColumnLength + fieldGroup.length + fieldFormulaGroup.length;
        if (idParentId != null) {
            columnLength += idParentId.getColumnLength();
        }
        final HashSet<String> usableColumns = new HashSet<String>();
        // Business packs of the cube build currently in progress decide which database columns are
        // usable.
        BIBusiPack[] packs = SingleCubeManager.getInstance().getGeneratringObject().getPacks();
        // 如果没有业务包，或者当前生成的是用户表，则不做过滤
        BILoginUserInfo loginUserInfo = SingleCubeManager.getInstance().getGeneratringObject().getUserInfo();
        // With no business packs, or when the table being built is the login user table, every
        // database column is kept.
        if (packs == null || packs.length == 0
                || (loginUserInfo != null && loginUserInfo.getTableKey().equals(tabledataKey))) {
            Iterator iterator = table.getBIColumnIterator();
            while (iterator.hasNext()) {
                BIColumn column = (BIColumn) iterator.next();
                usableColumns.add(column.getColumnName());
            }
        } else {
            // 遍历所有的业务包获得该表所对应的可用字段
            for (int i = 0; i < packs.length; i++) {
                BIBusiPack pack = packs[i];
                BIBusiTable busiTable = pack.getTableByConnectionNameAndTableName(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName());
                if (busiTable != null) {
                    Iterator iterator = busiTable.getFieldsIterator();
                    while (iterator.hasNext()) {
                        Entry fieldEntry = (Entry) iterator.next();
                        BIBusiField busiField = (BIBusiField) fieldEntry.getValue();
                        if (busiField.isUsable()) {
                            usableColumns.add(busiField.getFieldName());
                        }
                    }
                }
            }
            Iterator iterator = table.getBIColumnIterator();
            while (iterator.hasNext()) {
                BIColumn column = (BIColumn) iterator.next();
                //有关联字段
                if (IndexUtils.containsFieldRelation(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink(), column.getColumnName(), SingleCubeManager.getInstance().getGeneratringObject().getRelationSet().iterator(), SingleCubeManager.getInstance().getGeneratringObject().getFieldRelation())
                        ) {
                    usableColumns.add(column.getColumnName());
                }
            }
            // 配置分组类型的字段，在分组中也算是存在
            for (int i = 0; i < fieldGroup.length; i++) {
                usableColumns.add(fieldGroup[i].getTargetFieldName());
            }
            for (int i = 0; i < fieldFormulaGroup.length; i++) {
                // Only target blocks name source columns; the other blocks are formula text and
                // add nothing.
                BIFormulaCalculateTarget.Block[] blocks = fieldFormulaGroup[i].getExpression();
                for (int j = 0; j < blocks.length; j++) {
                    if (blocks[j].isTarget()) {
                        usableColumns.add(blocks[j].getValue());
                    }
                }
            }
            if (idParentId != null) {
                String[] columnsName = idParentId.getUsedFieldNames();
                for (int i = 0; i < columnsName.length; i++) {
                    usableColumns.add(columnsName[i]);
                }
            }
        }
        columns = new BIDataColumn[columnLength];
        // Value writers exist only for database columns; a column whose type is none of 0, 1 and 3
        // keeps a null writer.
        NIOWriter[] valueWriters = new NIOWriter[databaseColumnLength];

        groupCounts = new long[columnLength];
        List<String> columnInfos = new ArrayList<String>();

        // Ends as the number of database columns read, which is the slot where the group columns
        // start.
        int index = 0;
        try {
            while (colIt.hasNext()) {
                BIColumn column = (BIColumn) colIt.next();
                final BIDataColumn biColumn = new BIDataColumn(tabledataKey.getDbName(), tabledataKey.getSchema(),
                        tabledataKey.getTableName(), column.getColumnName(), BIDataUtils.checkColumnClassTypeFromSQL(column.getType()), column.getColumnSize());
                columns[index] = biColumn;
                // Unusable columns still get a slot, a writer and a main.fcube entry;
                // createColumnIndexes is where they are skipped.
                if (!usableColumns.contains(column.getColumnName())) {
                    biColumn.setUsable(false);
                } else {
                    // Only usable columns receive a dense position in useableColIndex.
                    useableColIndex.put(index, useableColIndex.size());
                }
                // The type chooses the writer and the file name later readers rebuild: type 3 uses
                // DateIndexWriter, type 0 writes group_number_<name>.fcube and type 1 writes
                // primary_<name>.fcube. Stale number and string files are deleted before their
                // writers open them.
                if (biColumn.getType() == 3) {
                    valueWriters[index] = new DateIndexWriter(path, columns[index].getFieldName());
                } else if (biColumn.getType() == 0) {
                    File f = new File(path, "group_number_" + columns[index].getFieldName() + ".fcube");
                    if (f.exists()) {
                        f.delete();
                    }
                    valueWriters[index] = new DoubleNIOWriter(f);

                } else if (biColumn.getType() == 1) {

                    File f = new File(path, "primary_" + columns[index].getFieldName() + ".fcube");
                    if (f.exists()) {
                        f.delete();
                    }
                    valueWriters[index] = new StringIndexWriter(f, column.getColumnSize());

                }
                index++;
                // A column whose JSON cannot be built is logged and left out of main.fcube, yet it
                // keeps its slot in columns.
                try {
                    columnInfos.add(biColumn.createJSON().toString());
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            final int groupLength = fieldGroup.length;
            for (int i = 0; i < groupLength; i++) {
                final BIFieldGroupRelation field = fieldGroup[i];
                // Group columns are declared with type 5, which createIndex does not handle; their
                // indexes come from createFieldGroupIndexes instead.
                BIDataColumn col = new BIDataColumn(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), field.getFieldName(), 5, field.getColumnSize(), field.getColumnChangedHashCode());
                columns[index + i] = col;
                columnInfos.add(col.createJSON().toString());
            }
            // Formula columns follow the group columns. Example: 10 database columns and 2 groups
            // put the first formula column at slot 12.
            int start4Formula = index + fieldGroup.length;

            final int formulaLength = fieldFormulaGroup.length;
            for (int i = 0; i < formulaLength; i++) {
                final BIFieldFormulaRelation field = fieldFormulaGroup[i];
                BIDataColumn col = new BIDataColumn(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), field.getFieldName(), field.getColumnType(), field.getColumnSize(), field.getColumnChangedHashCode());
                columns[start4Formula + i] = col;
                columnInfos.add(col.createJSON().toString());
            }
            int start4IdParent = start4Formula + fieldFormulaGroup.length;
            if (idParentId != null) {
                // All id/parent columns share the type the relation derives from the slots filled
                // so far.
                int columnType = idParentId.getColumnType(columns);
                int length = idParentId.getColumnLength();
                for (int i = 0; i < length; i++) {
                    final int columnSize = idParentId.getColumnSize(i, columns);
                    BIDataColumn col = new BIDataColumn(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), idParentId.getFieldName(i), columnType, columnSize, idParentId.getColumnChangedHashCode());
                    columns[start4IdParent + i] = col;
                    columnInfos.add(col.createJSON().toString());
                }
                start4IdParent += idParentId.getColumnLength();
            }

            //保存这个文件夹里面的信息
            File idFolder = new java.io.File(path);
            // The table folder is created here if missing, before the first file is written into
            // it.
            if (!idFolder.exists()) {
                idFolder.mkdirs();
            }
            // main.fcube lists column descriptions in slot order, so readers can rebuild the same
            // layout.
            CubeFileWriter.writeValueListToFile(columnInfos, new File(idFolder, "main.fcube"));
            //定位到数据库表中开始读数据
            System.out.println("表: " + tabledataKey.toString() + "获取字段信息消耗时间：" + DateUtils.timeCostFrom(startInfo));

            // The data source fills the value writers row by row; its return value is the row
            // count the whole index phase uses.
            this.rowCount = writeSimpleIndex(valueWriters, start);
            if (!isIncreaseLoader) {
                sqlTime = tabledataSrouce.getSqlTime();
            }
            // Reached only when every earlier step succeeded, which is what enables
            // generateIndexes.
            this.built = true;
        } catch (Throwable t) {
            // Failures go to both loggers and are rethrown wrapped, leaving built false.
            FRContext.getLogger().error(t.getMessage(), t);
            BILogManager.getInstance().error_table(tabledataKey, t.getClass().getName() + ":" + t.getMessage());
            throw new RuntimeException(t);
        }
    }

    /**
     * Second phase, which needs a finished generateSimpleCube on this builder. Bitmap indexes are
     * built before the version files so writeIndexVersion still sees the unincremented version;
     * any failure deletes the folder's files, and release runs in every case.
     */
    public void generateIndexes() {
        try {
            if (!built) {
                return;
            }
            long start = System.currentTimeMillis();
            // Logged before any work is done, so it records an elapsed time of about zero as a
            // start marker.
            BILogManager.getInstance().info_table_index(tabledataKey, System.currentTimeMillis() - start);
            buildBitmapIndexes();
            writeGroupLengths();
            writeCubeVersion();
            writeTableVersion();
            writeSqlTime();
            BILogManager.getInstance().info_table_index(tabledataKey, System.currentTimeMillis() - start);
        } catch (Throwable t) {
            // A partial index set is removed so readers never find a half-built table.
            delete();
            FRContext.getLogger().error(t.getMessage(), t);
            System.out.println("生成：" + tabledataKey.getDbName() + "." + tabledataKey.getTableName() + " 失败");
            BILogManager.getInstance().error_table(tabledataKey, t.getClass().getName() + ":" + t.getMessage());
        } finally {
            release();
        }
    }

    @Override
    public void generateCube() {
        // Clears files left by an earlier build; directories are kept.
        deleteFolder(new File(path));
        long start = System.currentTimeMillis();
        BILogManager.getInstance().info_table(tabledataKey, 0, 0);
        generateSimpleCube();
        generateIndexes();
        System.out.println("生成：" + tabledataKey.toString() + "耗时：" + DateUtils.timeCostFrom(start));
    }

    @Override
    public Object call() throws Exception {
        // Runs only the read phase. Failures are caught here: the folder's files are deleted and
        // the error logged, so the caller always receives null, and a later generateIndexes
        // returns early because built stays false.
        try {
            long startCube = System.currentTimeMillis();
            BILogManager.getInstance().info_table_reading(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink()), 0, 0);
            generateSimpleCube();
            System.out.println("读取数据：" + tabledataKey.toString() + "耗时：" + DateUtils.timeCostFrom(startCube));
        } catch (Throwable t) {
            delete();
            t.printStackTrace();
            System.out.println("生成：" + tabledataKey.toString() + " 失败");
            BILogManager.getInstance().error_table(tabledataKey.createKey(), t.getClass().getName() + ":" + t.getMessage());
        }

        return null;
    }

    /**
     * Stores one count per slot in slot order, narrowing each long count to int.
     */
    private void writeGroupLengths() {
        List<Integer> groupLengths = new ArrayList<Integer>();
        int columnLength = groupCounts.length;
        for (int i = 0; i < columnLength; i++) {
            groupLengths.add((int) groupCounts[i]);
        }
        File f = new File(path, "group_length.fcube");
        CubeFileWriter.writeValueListToFile(groupLengths, f);
    }

    /**
     * Increments version before writing it, so the file holds the constructor version plus one;
     * each further call on the same builder advances it again.
     */
    private void writeTableVersion() {
        File f = new File(path, "version_table.fcube");
        Map<String, String> group = new HashMap<String, String>();
        version++;
        group.put(String.valueOf(version), String.valueOf(version));
        ValueListFiles.writeValueListToFile(group, f);
    }

    private void writeSqlTime() {
        File f = new File(path, "time.fcube");
        ArrayList<String> infos = new ArrayList<String>();
        infos.add(String.valueOf(sqlTime));
        CubeFileWriter.writeValueListToFile(infos, f);
    }

    /**
     * Writes the CUBEVERSION constant as both key and value of the map file.
     */
    private void writeCubeVersion() {
        File f = new File(path, "version_cube.fcube");
        Map<String, String> group = new HashMap<String, String>();
        group.put(String.valueOf(CUBEVERSION), String.valueOf(CUBEVERSION));
        ValueListFiles.writeValueListToFile(group, f);
    }

    /**
     * Delegates the row loop to the data source, then saves the row count to other.fcube.
     */
    protected long writeSimpleIndex(NIOWriter[] valueWriters, long start) {
        System.out.println("表: " + tabledataKey.toString() + "读取数据并生成简单索引：");
        long rowCount = tabledataSrouce.writeSimpleIndex(valueWriters, start, columns, databaseColumnLength);
        File f = new File(path, "other.fcube");
        List<String> infofile = new ArrayList<String>();
        infofile.add(String.valueOf(rowCount));
        CubeFileWriter.writeValueListToFile(infofile, f);
        return rowCount;
    }


    /**
     * Logs a row count with the elapsed time since start.
     */
    protected static void writeIndexLog(String info, int rows, long start) {
        System.out.println(info + "：" + rows + "消耗时间:" + DateUtils.timeCostFrom(start));
    }

    /**
     * Logs percent done with two decimals and a linear estimate of the remaining time. Example:
     * 262144 of 1000000 rows after 2000 ms gives round(2621.44)/100 = 26.21% and
     * 2000/262144*1000000 - 2000, about 5629 ms left.
     */
    protected static void writeIndexLog(String info, int rows, long total, long start) {
        long cost = System.currentTimeMillis() - start;
        System.out.println(info + "：" + (float) Math.round((rows / (float) total) * 10000) / 100 + "% 预计还有" + DateUtils.miliisecondCostAsString((long) (cost / (float) rows * total) - cost) + "完成");
    }


    /**
     * Builds bitmap indexes for usable database columns. Threads are
     * min(CHUNK_SIZE*processors/(rowCount+1)+1, processors): with 8 processors, 100000 rows give
     * 4194304/100001+1 = 42, capped at 8; 10000000 rows give 0+1 = 1, so the sequential branch
     * runs.
     */
    private void createColumnIndexes(int columnOffset, int columnCount, long rowCount) {
        int threadCount = Math.min(CHUNK_SIZE * BIConstant.AVAILABLEPROCESSORS / (int) (rowCount + 1) + 1, BIConstant.AVAILABLEPROCESSORS);
        if (threadCount > 1) {
            ExecutorService threadPool = Executors.newFixedThreadPool(threadCount);
            ArrayList<Callable<Object>> tasks = new ArrayList<Callable<Object>>();
            int length = databaseColumnLength;
            for (int i = 0; i < length; i++) {
                if (columns[i].isUsable()) {
                    // Each task gets the raw column index, which equals columnOffset + i because
                    // createAllIndexes passes offset 0.
                    tasks.add(new ColumnIndexTask(i));
                }
            }
            try {
                // invokeAll waits for every task, and get rethrows a task failure; that deletes
                // the table's files and aborts the build with a RuntimeException.
                List<Future<Object>> futures = threadPool.invokeAll(tasks);
                for (Future<Object> future : futures) {
                    future.get();
                }

            } catch (Exception e) {
                e.printStackTrace();
                //释放线程池
                threadPool.shutdown();
                delete();
                throw new RuntimeException(e);
            } finally {

                threadPool.shutdown();
            }
            // Progress is reported once, after all database columns are done, as their share of
            // the counted slots.
            System.out.println("表: " + tabledataKey.toString() + "完成：" + (columnCount == 0 ? 100 : (int) ((float) databaseColumnLength / columnCount * 100)) + "%");
        } else {
            int length = databaseColumnLength;
            for (int i = 0; i < length; i++) {
                if (!columns[i].isUsable()) {
                    continue;
                }
                // Columns run one at a time, and progress is the share of counted slots up to this
                // one.
                createIndex(columnOffset + i, rowCount);
                System.out.println("表: " + tabledataKey.toString() + "完成：" + (int) (((float) (columnOffset + i + 1) / columnCount) * 100) + "%");
            }
        }


    }


    /**
     * Builds indexes for group columns from the string values of the database column each group
     * reads. A group whose source column is missing is reported and skipped, so its groupCounts
     * entry stays zero.
     */
    private void createFieldGroupIndexes(int columnOffset, int columnCount, long rowCount) {
        for (int i = 0; i < fieldGroup.length; i++) {
            BIFieldGroupRelation field = fieldGroup[i];


            String targetName = field.getTargetFieldName();

            int col = getTargetColumnIndex(targetName);


            if (col < 0) {
                System.out.println("未找到原始列：" + targetName);
                continue;
            }
            // The source is read as a string column through its primary file, using the source
            // column's size.
            File f = new File(path, "primary_" + targetName + ".fcube");
            StringIndexReader reader = new StringIndexReader(f, columns[col].getColumnSize());
            createGroupStringColumnIndex(reader, columnOffset + i, field, rowCount);
            reader.clear();
            System.out.println("完成：" + (int) (((float) (columnOffset + i + 1) / columnCount) * 100) + "%");
        }
    }

    /**
     * Each formula is rebuilt as calculator text where every target block becomes a $name
     * variable; for example, blocks price, *, qty give =$price*$qty. It is then evaluated row by
     * row into a value file of the column's own type, and that file is indexed through
     * createIndex.
     */
    protected void createFieldFormulaIndexMap(int columnOffset, int columnCount, long rowCount) {
        for (int i = 0; i < fieldFormulaGroup.length; i++) {
            BIFormulaCalculateTarget.Block[] blocks = fieldFormulaGroup[i].getCalculateExpress();
            // Readers are keyed by column index, so a column named twice in one formula opens a
            // single reader.
            Map<Integer, NIOReader> readerMap = new HashMap<Integer, NIOReader>();
            Map<String, Integer> calculatorFieldMap = new HashMap<String, Integer>();
            StringBuffer buffer = new StringBuffer("=");
            for (BIFormulaCalculateTarget.Block b : blocks) {
                if (b.isTarget()) {
                    String targetName = b.getValue();
                    int col = getTargetColumnIndex(targetName);

                    // A missing source still contributes its $name to the formula text, but no
                    // variable is ever set for it.
                    if (col < 0) {
                        System.out.println("未找到原始列：" + targetName);
                    } else {
                        Integer targetCol = new Integer(col);
                        calculatorFieldMap.put("$" + targetName, targetCol);
                        BIDataColumn column = columns[col];
                        if (readerMap.containsKey(targetCol)) {
                            // The reader for this column is already open.
                        } else if (column.getType() == 1) {
                            File f = new File(path, "primary_" + column.getFieldName() + ".fcube");
                            StringIndexReader reader = new StringIndexReader(f, column.getColumnSize());
                            readerMap.put(targetCol, reader);
                        } else if (column.getType() == 0) {
                            File f = new File(path, "group_number_" + columns[col].getFieldName() + ".fcube");
                            DoubleNIOReader reader = new DoubleNIOReader(f);
                            readerMap.put(targetCol, reader);

                        } else if (column.getType() == 3) {
                            DateIndexReader reader = new DateIndexReader(path, columns[col].getFieldName(), rowCount, null);
                            readerMap.put(targetCol, reader);
                        }
                    }

                    buffer.append("$" + targetName);
                } else {
                    buffer.append(b.getValue());
                }
            }
            String strFormula = buffer.toString();
            Calculator cal = Calculator.createCalculator();
            NIOWriter writer = null;
            BIDataColumn column = columns[columnOffset + i];
            // Results that do not fit the column type are stored as null: non-Date values for type
            // 3 and non-Number values for type 0; type 1 stores toString of any non-null result.
            if (column.getType() == 3) {
                writer = new DateIndexWriter(path, column.getFieldName());
                for (long index = 0; index < rowCount; index++) {
                    Object obj = getCalculatorValue(cal, strFormula, readerMap, calculatorFieldMap, index);
                    if (!(obj instanceof Date)) {
                        obj = null;
                    }
                    writer.add(index, obj);
                }
            } else if (column.getType() == 0) {
                File f = new File(path, "group_number_" + column.getFieldName() + ".fcube");
                if (f.exists()) {
                    f.delete();
                }
                writer = new DoubleNIOWriter(f);
                for (long index = 0; index < rowCount; index++) {
                    Object obj = getCalculatorValue(cal, strFormula, readerMap, calculatorFieldMap, index);
                    if (!(obj instanceof Number)) {
                        obj = null;
                    }
                    writer.add(index, obj);
                }
            } else if (column.getType() == 1) {
                File f = new File(path, "primary_" + column.getFieldName() + ".fcube");
                if (f.exists()) {
                    f.delete();
                }
                writer = new StringIndexWriter(f, column.getColumnSize());
                for (long index = 0; index < rowCount; index++) {
                    Object obj = getCalculatorValue(cal, strFormula, readerMap, calculatorFieldMap, index);
                    writer.add(index, obj == null ? null : obj.toString());
                }
            }
            // writer stays null for other types; then nothing is saved, but the readers are still
            // released and createIndex is still called.
            if (writer != null) {
                writer.save();
                writer.clear();
            }
            // Readers are released only after every row has been evaluated, since each row reads
            // all of them.
            for (Entry<Integer, NIOReader> entry : readerMap.entrySet()) {
                NIOReader reader = entry.getValue();
                if (reader != null) {
                    reader.clear();
                }
            }
            // The value file is saved before this point because createIndex reopens it by the same
            // name.
            createIndex(columnOffset + i, rowCount);
            System.out.println("完成：" + (int) (((float) (columnOffset + i + 1) / columnCount) * 100) + "%");
        }
    }


    /**
     * Slots are processed in layout order, with columnOffset advancing by each block's length so
     * each builder writes the slots generateSimpleCube laid out. columnCount leaves out id/parent
     * columns, so progress is measured against database, group and formula slots only.
     */
    private void createAllIndexes(long rowCount) {
        int columnCount = databaseColumnLength + fieldGroup.length + fieldFormulaGroup.length;
        int columnOffset = 0;
        createColumnIndexes(columnOffset, columnCount, rowCount);
        columnOffset += databaseColumnLength;

        if (fieldGroup != null) {
            createFieldGroupIndexes(columnOffset, columnCount, rowCount);
            columnOffset += fieldGroup.length;
        }

        if (fieldFormulaGroup != null) {
            createFieldFormulaIndexMap(columnOffset, columnCount, rowCount);
            columnOffset += fieldFormulaGroup.length;
        }

        //id与父id分组，并construct indexes
        if (idParentId != null) {
            // The relation writes its own value files and fills its groupCounts entries; each of
            // its slots is then indexed here.
            idParentId.createIndexMap(groupCounts, rowCount, columns, path, columnOffset, columnCount);
            int columnLen = idParentId.getColumnLength();
            for (int i = 0; i < columnLen; i++) {
                createIndex(columnOffset + i, rowCount);
            }
            columnOffset += columnLen;
        }

    }


    /**
     * Dispatches on column type and reads the value file written under the matching name. Type 1
     * gets a primary index and type 3 a date index; type 0 gets one only when it is the id field
     * of the id/parent relation, and other types are left alone.
     */
    protected void createIndex(int columnIndex, long rowCount) {
        BIDataColumn column = columns[columnIndex];
        if (column.getType() == 1) {
            //主键并关联辅助索引
            BILogManager.getInstance().info_column(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink()), column.getFieldName(), 0, 0);
            File f = new File(path, "primary_" + column.getFieldName() + ".fcube");
            StringIndexReader reader = new StringIndexReader(f, column.getColumnSize());
            createPrimaryColumnIndex(reader, columnIndex, column, rowCount);
            reader.clear();
        } else if (column.getType() == 0) {
            //数字
            if (idParentId != null) {
                if (ComparatorUtils.equals(idParentId.getIdFieldName(), column.getFieldName())) {
                    BILogManager.getInstance().info_column(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink()), column.getFieldName(), 0, 0);
                    File f = new File(path, "group_number_" + column.getFieldName() + ".fcube");
                    DoubleNIOReader reader = new DoubleNIOReader(f);
                    createNumberColumnIndex(reader, columnIndex, column, rowCount);
                    reader.clear();
                }
            }
        } else if (column.getType() == 3) {
            BILogManager.getInstance().info_column(tabledataKey, column.getFieldName(), 0, 0);
            long start = System.currentTimeMillis();
            DateIndexReader reader = new DateIndexReader(path, column.getFieldName(), rowCount, null);
            createDateColumnIndex(reader, columnIndex, column, rowCount);
            reader.clear();
            BILogManager.getInstance().info_column(tabledataKey, column.getFieldName(), System.currentTimeMillis() - start);
        }
    }


    /**
     * Sets every $name variable on the shared calculator to this row's value, then evaluates. An
     * evaluation error yields null, so one bad row does not stop the column.
     */
    protected Object getCalculatorValue(Calculator cal, String strFormula, Map<Integer, NIOReader> readerMap, Map<String, Integer> calculatorFieldMap, long index) {
        for (Entry<String, Integer> entry : calculatorFieldMap.entrySet()) {
            String key = entry.getKey();
            Integer col = entry.getValue();
            if (col != null) {
                cal.set(key, readColumnValue(readerMap.get(col), col, key, index));
            }
        }
        try {
            return cal.eval(strFormula);
        } catch (UtilEvalError e) {
            return null;
        }
    }

    /**
     * Maps stored markers back to null: NaN for numbers and Long.MIN_VALUE for dates. Unknown
     * types, a negative column and a missing reader also give null.
     */
    private Object readColumnValue(Object reader, Integer col, String key, long index) {
        if (col.intValue() < 0 || reader == null) {
            return null;
        }
        BIDataColumn column = columns[col];
        if (column.getType() == 1) {
            return ((StringIndexReader) reader).get(index);
        } else if (column.getType() == 0) {
            Double v = ((DoubleNIOReader) reader).get(index);
            return Double.isNaN(v) ? null : v;
        } else if (column.getType() == 3) {
            long v = ((DateIndexReader) reader).getTimeMillis(index);
            return v == Long.MIN_VALUE ? null : new Date(v);
        }
        return null;
    }

    /**
     * 为分组字段建立索引
     *
     * @param recordCount 总的记录数
     */
    protected void createGroupStringColumnIndex(StringIndexReader reader, int columnIndex, BIFieldGroupRelation fg, long recordCount) {
        // Group names come from the relation with nulls and duplicates skipped, sorted by the
        // string comparator so name i in the group file matches bitmap i. groupCounts gets the
        // number of distinct names; IndexUtils.writeGroupIndexesAuto assigns rows to groups.
        BIDataColumn column = columns[columnIndex];
        File f = new File(path, "group_" + column.getFieldName() + ".fcube");
        TreeMap<String, IntList> group = new TreeMap<String, IntList>(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
        StringIndexWriter w = new StringIndexWriter(f, columns[columnIndex].getColumnSize());
        //聚合该字段分组所有可能值
        Iterator it = fg.getGroupNameIterator();
        while (it.hasNext()) {
            String tempKey = (String) it.next();
            if (tempKey != null && group.get(tempKey) == null) {
                group.put(tempKey, new IntList());
            }
        }
        // Names are written in sorted order, numbered from 0.
        it = group.keySet().iterator();
        int keyIndex = 0;
        while (it.hasNext()) {
            w.add(keyIndex, (String) it.next());
            keyIndex++;
        }
        groupCounts[columnIndex] = group.size();
        ArrayIndexWriter iw = new ArrayIndexWriter(createColumnIndexPath(path, columnIndex));
        IndexUtils.writeGroupIndexesAuto(iw, group, fg, reader, recordCount);
        iw.clear();
        w.clear();
    }

    /**
     * Linear search over database columns only. It returns the first match or -1, which callers
     * treat as a missing source.
     */
    protected int getTargetColumnIndex(String targetName) {
        int col = -1;
        int len = databaseColumnLength;
        for (int i = 0; i < len; i++) {
            if (ComparatorUtils.equals(columns[i].getFieldName(), targetName)) {
                col = i;
                break;
            }
        }
        return col;
    }

    /**
     * Example: path /cube/t and column 3 give /cube/t/gzip__3__index.index; date indexes append
     * their type digit to this path.
     */
    public static String createColumnIndexPath(String path, int columnIndex) {
        return path + File.separator + "gzip__" + columnIndex + "__" + "index.index";
    }

    /**
     * Deletes files throughout the tree but leaves every directory. A folder that does not exist
     * or cannot be listed is ignored.
     */
    protected static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                files[i].delete();
            } else {
                deleteFolder(files[i]);
            }
        }
    }

    /**
     * 为主键建立索引
     *
     * @param rowCount    总的记录数
     */
    private void createPrimaryColumnIndex(StringIndexReader reader, int columnIndex, BIDataColumn column, long rowCount) {
        // Collects the row numbers of each non-null value in a TreeMap, so groups come out in
        // comparator order and group i in group_<name>.fcube pairs with bitmap i in the index
        // file.
        Map<Object, IntList> map = new TreeMap<Object, IntList>(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
        long start = System.currentTimeMillis();
        long startTemp = start;
        for (int i = 0; i < rowCount; i++) {
            String value = reader.get(i);
            if (value != null) {
                IntList list = map.get(value);
                if (list == null) {
                    list = new IntList();
                    map.put(value, list);
                }
                list.add(i);
            }
            // (i+1) & 0x3FFFF is zero once every 262144 rows. Reading reports 0-70% of the
            // column's progress and writing reports the remaining 70-100%.
            if (((i + 1) & 0x3FFFF) == 0) {
                writeIndexLog("[" + column.getTableName() + "." + column.getFieldName() + "]" + READ_PROGRESS_LABEL, i + 1, rowCount, start);

                BILogManager.getInstance().info_column(tabledataKey, column.getFieldName(), System.currentTimeMillis() - startTemp, Math.round(((i + 1) / (float) rowCount) * 70));
            }
        }

        groupCounts[columnIndex] = map.size();
        // True only when every row holds its own non-null value, e.g. 1000 rows with 1000 distinct
        // values; then each bitmap uses the IDGroupValueIndex form.
        boolean isDistinct = map.size() == rowCount;
        File f = new File(path, "group_" + column.getFieldName() + ".fcube");
        StringIndexWriter writer = new StringIndexWriter(f, column.getColumnSize());
        ArrayIndexWriter iw = new ArrayIndexWriter(createColumnIndexPath(path, columnIndex));
        Iterator<Entry<Object, IntList>> it = map.entrySet().iterator();
        int i = 0;
        long groupStart = System.currentTimeMillis();
        while (it.hasNext()) {
            Entry<Object, IntList> entry = it.next();
            writer.add(i, (String) entry.getKey());
            IntList list = entry.getValue();
            iw.add(i, (isDistinct ? new IDGroupValueIndex(list.toArray(), rowCount) : LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, list.toArray())).getBytes());
            if (((++i) & 0x3FFFF) == 0) {
                writeIndexLog(WRITE_PROGRESS_LABEL, i, groupCounts[columnIndex], groupStart);
                BILogManager.getInstance().info_column(tabledataKey, column.getFieldName(), System.currentTimeMillis() - startTemp, Math.round((i / (float) groupCounts[columnIndex]) * 30) + 70);
            }
        }
        writer.clear();
        iw.clear();
        // The index version file is written only after both writers are cleared.
        writeIndexVersion(column.getFieldName());
        BILogManager.getInstance().info_column(tabledataKey, column.getFieldName(), System.currentTimeMillis() - startTemp);
    }

    /**
     * 为数字字段建立索引
     *
     * @param rowCount    总的记录数
     */
    private void createNumberColumnIndex(DoubleNIOReader reader, int columnIndex, BIDataColumn column, long rowCount) {
        // Uses the same scheme as the primary index, keyed by double values, with NaN rows left
        // out of every group. A garbage collection is requested first.
        System.gc();
        Map<Object, IntList> map = new TreeMap<Object, IntList>(BIConstant.COMPARATOR.COMPARABLE.ASC);
        long start = System.currentTimeMillis();
        long startTemp = start;
        for (int i = 0; i < rowCount; i++) {
            double value = reader.get(i);
            if (!Double.isNaN(value)) {
                IntList list = map.get(value);
                if (list == null) {
                    list = new IntList();
                    map.put(value, list);
                }
                list.add(i);
            }
            if (((i + 1) & 0x3FFFF) == 0) {
                writeIndexLog("[" + column.getTableName() + "." + column.getFieldName() + "]" + READ_PROGRESS_LABEL, i + 1, rowCount, start);
                BILogManager.getInstance().info_column(tabledataKey, column.getFieldName(), System.currentTimeMillis() - startTemp, Math.round(((i + 1) / (float) rowCount) * 70));
            }
        }

        groupCounts[columnIndex] = map.size();
        boolean isDistinct = map.size() == rowCount;
        File f = new File(path, "group_" + column.getFieldName() + ".fcube");
        DoubleNIOWriter writer = new DoubleNIOWriter(f);
        ArrayIndexWriter iw = new ArrayIndexWriter(createColumnIndexPath(path, columnIndex));
        Iterator<Entry<Object, IntList>> it = map.entrySet().iterator();
        int i = 0;
        long groupStart = System.currentTimeMillis();
        while (it.hasNext()) {
            Entry<Object, IntList> entry = it.next();
            writer.add(i, entry.getKey());
            IntList list = entry.getValue();
            iw.add(i, (isDistinct ? new IDGroupValueIndex(list.toArray(), rowCount) : LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, list.toArray())).getBytes());
            if (((++i) & 0x3FFFF) == 0) {
                writeIndexLog(WRITE_PROGRESS_LABEL, i, groupCounts[columnIndex], groupStart);
                BILogManager.getInstance().info_column(tabledataKey, column.getFieldName(), System.currentTimeMillis() - startTemp, Math.round((i / (float) groupCounts[columnIndex]) * 30) + 70);
            }
        }
        writer.clear();
        iw.clear();
        writeIndexVersion(column.getFieldName());
        BILogManager.getInstance().info_column(tabledataKey, column.getFieldName(), System.currentTimeMillis() - startTemp);
    }

    /**
     * 为日期字段建立索引
     *
     * @param rowCount    总的记录数
     */
    protected void createDateColumnIndex(DateIndexReader reader, int columnIndex, BIDataColumn column, long rowCount) {
        // Builds five groupings from the date reader and writes each under its own type: 1 from
        // groupByYear, 2 from groupByQuarter, 3 from groupByMonth, and 0 and 4 from
        // groupByDayFields. The length file lists their sizes in type order 0 to 4, not in build
        // order.
        List<Integer> groupLength = new ArrayList<Integer>();
        TreeMap valueIndexMap = reader.groupByYear();
        createDateColumnIndexByType(columnIndex, column, valueIndexMap, 1, rowCount);
        TreeMap quarterIndexMap = reader.groupByQuarter();
        createDateColumnIndexByType(columnIndex, column, quarterIndexMap, 2, rowCount);
        TreeMap monthIndexMap = reader.groupByMonth();
        createDateColumnIndexByType(columnIndex, column, monthIndexMap, 3, rowCount);

        TreeMap[] maps = reader.groupByDayFields();
        createDateColumnIndexByType(columnIndex, column, maps[0], 0, rowCount);
        createDateColumnIndexByType(columnIndex, column, maps[1], 4, rowCount);
        groupLength.add(maps[0].size());
        groupLength.add(valueIndexMap.size());
        groupLength.add(quarterIndexMap.size());
        groupLength.add(monthIndexMap.size());
        groupLength.add(maps[1].size());

        CubeFileWriter.writeValueListToFile(groupLength, new File(path, column.getFieldName() + "group_length" + ".fcube"));
    }

    /**
     * Writes one grouping's keys as ints to group_<name>.fcube<type> and its bitmaps to the index
     * path plus the type digit. Example: type 2 for column d writes group_d.fcube2 and
     * gzip__<col>__index.index2.
     */
    protected void createDateColumnIndexByType(int columnIndex, BIDataColumn column, TreeMap map, int type, long rowCount) {

        System.gc();
        long start = System.currentTimeMillis();
        File f = new File(path, "group_" + column.getFieldName() + ".fcube" + type);

        IntNIOWriter writer = new IntNIOWriter(f);
        ArrayIndexWriter iw = new ArrayIndexWriter(createColumnIndexPath(path, columnIndex) + type);
        Iterator<Entry<Object, GroupValueIndex>> it = map.entrySet().iterator();
        int i = 0;
        long groupStart = System.currentTimeMillis();
        while (it.hasNext()) {
            Entry<Object, GroupValueIndex> entry = it.next();
            writer.add(i, entry.getKey());
            GroupValueIndex list = entry.getValue();
            iw.add(i, list.getBytes());
            i++;
            if (((i) & 0x3FFFF) == 0) {
                writeIndexLog(WRITE_PROGRESS_LABEL, i, groupCounts[columnIndex], groupStart);
                BILogManager.getInstance().info_column(new BITableKey(tabledataKey.getDbName(), tabledataKey.getSchema(), tabledataKey.getTableName(), tabledataKey.getDBLink()), column.getFieldName(),
                        System.currentTimeMillis() - start, Math.round((i / (float) groupCounts[columnIndex]) * 30) + 70);
            }
        }
        writer.clear();
        iw.clear();
        // Each type gets its own version file, e.g. version_indexd2.fcube for type 2 of column d.
        writeIndexVersion(column.getFieldName() + type);
        BILogManager.getInstance().info_column(tabledataKey, column.getFieldName(), System.currentTimeMillis() - start);
    }

    /**
     * Writes version+1, the value the table version file will hold once writeTableVersion runs
     * after the indexes.
     */
    protected void writeIndexVersion(String columnName) {
        File f = new File(path, "version_index" + columnName + ".fcube");
        List<Integer> idVersion = new ArrayList<Integer>();
        idVersion.add(version + 1);
        CubeFileWriter.writeValueListToFile(idVersion, f);
    }


    /**
     * Runs createAllIndexes with the row count from the read phase.
     */
    private void buildBitmapIndexes() {
        System.out.println("表: " + tabledataKey.toString() + "生成并写入位图索引：");
        createAllIndexes(this.rowCount);
        System.out.println("表: " + tabledataKey.toString() + "位图索引生成完毕");
    }


    /**
     * Has no body here; generateIndexes and delete call it, and a subclass can override it.
     */
    public void release() {
    }

    /**
     * Re-encodes a table name by taking its bytes in the connection's new charset and decoding
     * them as the original charset. This applies only when both names are set; an unsupported
     * charset is logged and the name returned unchanged.
     */
    protected String dealWithSqlCharSet(String tableName, Connection connection) {
        if (StringUtils.isNotBlank(connection.getOriginalCharsetName()) && StringUtils.isNotBlank(connection.getNewCharsetName())) {
            try {
                return new String(tableName.getBytes(connection.getNewCharsetName()), connection.getOriginalCharsetName());
            } catch (UnsupportedEncodingException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
        }
        return tableName;
    }


    /**
     * Same re-encoding for a value, with the charsets passed in directly; null passes through
     * unchanged.
     */
    protected String dealWithValueCharSet(String value, String oldCharset, String newCharset) {
        if (value != null) {
            try {
                value = new String(value.getBytes(oldCharset), newCharset);
            } catch (UnsupportedEncodingException ex) {
                FRContext.getLogger().error(ex.getMessage(), ex);
            }
        }
        return value;
    }

    /**
     * Runs createIndex for one database column on a pool thread, using the outer rowCount.
     * Failures are wrapped so the future returned by invokeAll reports them.
     */
    private class ColumnIndexTask implements Callable<Object> {

        private int columnIndex;

        private ColumnIndexTask(int columnIndex) {
            this.columnIndex = columnIndex;
        }

        @Override
        public Object call() throws Exception {
            try {
                createIndex(columnIndex, rowCount);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception(e);
            }
            return null;
        }
    }

    /**
     * A mutable boolean holder.
     */
    private class FlagHolder {


        boolean flag;

        private FlagHolder() {
        }

        private FlagHolder(boolean flag) {
            this.flag = flag;
        }

        private void setFlag(boolean flag) {
            this.flag = flag;
        }

        private boolean getFlag() {
            return this.flag;
        }
    }

    /**
     * Calls release, then deletes every file under the table folder; directories remain.
     */
    public void delete() {
        release();
        deleteFiles(new File(path));
    }

    /**
     * Recursive. A path that is neither a directory nor an existing file is ignored.
     */
    private static void deleteFiles(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File fl : files) {
                deleteFiles(fl);
            }
        } else if (file.exists()) {
            file.delete();
        }
    }
}
