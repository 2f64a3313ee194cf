/*
 * Reads one table's columns and bitmap indexes from .fcube files under tablePath and answers
 * grouping, filter and aggregate queries over them. The row count, removed rows, column
 * definitions and group counts come from small value-list files. Per-column readers are opened
 * lazily under loadLock and dropped together by release(). Lookups go through getCollectionGetter
 * or loadCollectionByRelations, which check LRU caches, build a missing or stale index file, and
 * then wrap its GroupValueIndexReader in a typed read map. Built files are stamped with version
 * marker files, which later loads compare against the table or relation version.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.BITableRelation.BITableField;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.base.LRUWithKHashMap;
import com.fr.bi.cube.engine.base.ValueCreater;
import com.fr.bi.cube.engine.calculator.CalculatorTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadIntList;
import com.fr.bi.cube.engine.index.SortNIOReadLongList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.index.collection.CubeTreeMap;
import com.fr.bi.cube.engine.index.collection.DateMapGenerator;
import com.fr.bi.cube.engine.index.collection.IntReadGroupMap;
import com.fr.bi.cube.engine.index.collection.LongReadGroupMap;
import com.fr.bi.cube.engine.index.collection.NumberReadGroupMap;
import com.fr.bi.cube.engine.index.collection.StringReadGroupMap;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.newio.write.DoubleNIOWriter;
import com.fr.bi.cube.engine.newio.write.LongNIOWriter;
import com.fr.bi.cube.engine.reader.DateIndexReader;
import com.fr.bi.cube.engine.reader.GroupValueIndexReader;
import com.fr.bi.cube.engine.reader.StringIndexReader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.cube.engine.store.ColumnIndexKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.writer.ArrayIndexWriter;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.exception.CubeGenerateException;
import com.fr.bi.log.BILogManager;
import com.fr.bi.report.data.filter.value.date.DateRange;
import com.fr.bi.report.data.group.NumberGroup.GroupInfo;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.bi.report.data.target.filter.FormulaFilter;
import com.fr.general.DateUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * Column type codes drive every branch below. Type 0 columns are read through DoubleNIOReader and
 * SortNIOReadDoubleList. Type 1 columns use SortNIOReadStringList and an optional
 * StringIndexReader. Type 3 columns use DateIndexReader and DateMapGenerator. Any type that the
 * number and string branches do not catch falls through to the long-list branches
 * (SortNIOReadLongList, LongReadGroupMap).
 */
public class CubeTableReader extends AbstractTableIndex {

    /**
     * Static, so number and long column index builds of all CubeTableReader instances in the JVM
     * run one at a time, whichever table they belong to.
     */
    public static final Object SYNC_LOCK = new Object();

    /**
     * Gives the name of a column's group-level relation index file inside a link directory. For
     * example, column 4 gives "column_4_index.index". The date-typed variants append the group
     * type digit, so type 1 gives "column_4_index.index1".
     */
    public static String indexFileName(int columnIndex) {
        return "column_" + columnIndex + "_" + INDEX_INDEX_FILE;
    }

    /**
     * Cube directory of this table, from IndexUtils.getCubeTablePath. It is computed once and kept
     * in a transient field. Linked-index lookups fall back to it when the temp directory has no
     * file.
     */
    private String getDbTableDir() {
        if (cachedDbTableDir == null) {
            cachedDbTableDir = IndexUtils.getCubeTablePath(getTableKey().getDbName(), getTableKey().getSchema(), getTableKey().getTableName(), getTableKey().getDBLink());
        }
        return cachedDbTableDir;
    }

    /**
     * Temp-path counterpart of getDbTableDir. getRelationCube and loadCollectionByRelations look
     * here first, and the valueCache keys built from it identify a relation path.
     */
    private String getTableDir() {
        if (cachedTableDir == null) {
            cachedTableDir = IndexUtils.getTempTablePath(getTableKey().getDbName(), getTableKey().getSchema(), getTableKey().getTableName(), getTableKey().getDBLink());
        }
        return cachedTableDir;
    }

    /**
     * Uses the table's cube path as tablePath, so every .fcube file below is read from the cube
     * directory.
     */
    public CubeTableReader(String dbName, String schema, String tableName, String dbLink) {
        this(IndexUtils.getCubeTablePath(dbName, schema, tableName, dbLink), dbName, schema, tableName, dbLink);
    }

    public String getTablePath() {
        return tablePath;
    }

    /**
     * Every per-column reader array gets one slot per entry of getColumn() and starts all null.
     * loadColumnReaders fills the slots lazily, and release() empties them again.
     */
    public CubeTableReader(String tablePath, String dbName, String schema, String tableName, String dbLink) {
        super(dbName, schema, tableName, dbLink);
        this.tablePath = tablePath;
        loadValus();
        this.groupNumberReaders = new DoubleNIOReader[this.getColumn().length];
        this.primaryValueReaders = new StringIndexReader[this.getColumn().length];
        this.groupStringLists = new SortNIOReadStringList[this.getColumn().length];
        this.groupDoubleLists = new SortNIOReadDoubleList[this.getColumn().length];
        this.dateValueReaders = new DateIndexReader[this.getColumn().length];
        this.dateMapGenerators = new DateMapGenerator[this.getColumn().length];
        this.groupLongLists = new SortNIOReadLongList[this.getColumn().length];
    }

    /**
     * Lazily reads per-date-type group counts for type 3 columns from "<field>group_length.fcube".
     * Row i holds five counts, indexed by the type digit 0 to 4 that also suffixes the date index
     * files. Other column types, and a missing file, leave zeros.
     */
    public int[][] getGroupLengths() {
        if (groupLengths == null) {
            groupLengths = new int[this.getColumn().length][5];
            for (int i = 0; i < groupLengths.length; i++) {
                if (this.getColumn()[i].getType() == 3) {
                    // Each entry of the list is parsed as an int in file order, so entry j is the
                    // group count of date type j.
                    List list = IndexUtils.readValueList(new File(this.tablePath, this.getColumn()[i].getFieldName() + "group_length" + ".fcube"));
                    if (list != null) {
                        int size = list.size();
                        for (int j = 0; j < size; j++) {
                            groupLengths[i][j] = Integer.parseInt((String) list.get(j));
                        }
                    }
                }
            }
        }
        return groupLengths;
    }

    /**
     * Parses group_length.fcube, the file writeGroupLengths writes, into one group count per
     * column in column order. A missing file leaves every count at zero.
     */
    @Override
    protected void loadGroupCount() {
        List list = IndexUtils.readValueList(new File(this.tablePath,"group_length" + ".fcube"));
        int[] r = new int[this.getColumn().length];
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                r[i] = Integer.parseInt((String) list.get(i));
            }
        }
        setGroupCount(r);
    }

    /**
     * Maps a bitmap over this table's rows through a relation path. A null path gives null, and an
     * empty path returns the input unchanged. Otherwise the input is combined by
     * IndexUtils.orIndexByGetter with the path's row index from getRelationCube into a bitmap
     * sized to the last foreign-key table.
     */
    private GroupValueIndex applyRelations(BITableRelation[] relations, GroupValueIndex valueIndex) {
        if (relations == null) {
            return null;
        }
        if (relations.length == 0) {
            return valueIndex;
        }
        // Only the last relation's foreign key matters for sizing, because the row cube already
        // spans the whole path.
        BITableField foreignKey = relations[relations.length - 1].getForeignKey();
        GroupValueIndexReader mapGVI = getRelationCube(relations);
        if (mapGVI == null) {
            // Without a row cube file for the path, an all-empty bitmap of the target table's row
            // count stands in, so callers with a non-empty path get a non-null result.
            return LargeGroupValueIndex.createAllEmptyIndex(getTableIndexSource().getTableIndex(foreignKey).getRowCount());
        }
        GroupValueIndex gvi = IndexUtils.orIndexByGetter(valueIndex, getTableIndexSource().getTableIndex(foreignKey).getRowCount(), mapGVI);
        if (gvi == null) {
            gvi = LargeGroupValueIndex.createAllEmptyIndex(getTableIndexSource().getTableIndex(foreignKey).getRowCount());
        }
        return gvi;
    }


    /**
     * Builds the value-to-rows index of a number column. It reads each visible row from
     * group_number_<field>.fcube and groups row numbers by value. It then writes the sorted
     * distinct values to group_<field>.fcube and one row bitmap per value to the column index
     * path. Both files use the same order, so group position c matches between them.
     */
    public void buildNumberIndex(final int columnIndex) {
        synchronized (SYNC_LOCK) {
            final BIDataColumn column = this.getColumn()[columnIndex];
            // Skips the build when version_index<field>.fcube already holds the current table
            // version. writeTableVersion writes that file at the end of a build.
            if (isIndexVersionValid(column.getFieldName())) {
                return;
            }
            final BITableKey table = this.getTableKey();
            final long rowCount = this.getRowCount();
            // The bitmap file path comes from TableCubeBuilder.createColumnIndexPath.
            // createGroupIndex opens the same path later with the group count stored below.
            final String path = TableCubeBuilder.createColumnIndexPath(this.tablePath, columnIndex);
            final File indexFile = new File(this.tablePath, "group_number_" + column.getFieldName() + ".fcube");

            final DoubleNIOReader numberReader = new DoubleNIOReader(indexFile);
            final long t = System.currentTimeMillis();
            final long t1 = t;
            System.out.println("开始生成字段:" + table.toString() + "的索引");
            System.gc();
            // Ascending order makes entry c of the written files the c-th smallest distinct value.
            // SortNIOReadDoubleList later reads group_<field>.fcube back in that order.
            Map valueMap = new TreeMap<Double, IntList>(BIConstant.COMPARATOR.COMPARABLE.ASC);
            final long currentTimeMillis = t;
            // Only rows set in allShowIndex are visited, so removed rows never enter any group.
            allShowIndex.Traversal(new SingleRowTraversalAction() {
                @Override
                public void actionPerformed(int rowIndex) {
                    double value = numberReader.get(rowIndex);
                    // NaN marks a missing number, so those rows are left out of every group and
                    // only show up through getNumberNullIndex.
                    if (!Double.isNaN(value)) {
                        IntList list = (IntList) valueMap.get(value);
                        if (list == null) {
                            list = new IntList();
                            valueMap.put(value, list);
                        }
                        list.add(rowIndex);
                    }
                    // Reports progress every 2^18 rows. The mask 262143 is zero exactly when
                    // rowIndex + 1 is a multiple of 262144. Reading is logged as 0 to 70 percent
                    // and writing as 70 to 100 percent.
                    if (((rowIndex + 1) & ((1 << 18) - 1)) == 0) {
                        printProgress("[" + column.getTableName() + "." + column.getFieldName() + "]" + "读取并分组完成进度", rowIndex + 1, rowCount, t1);
                        BILogManager.getInstance().info_column(table, column.getFieldName(), System.currentTimeMillis() - currentTimeMillis, Math.round((float) (rowIndex + 1) / rowCount * 70));
                    }
                }
            });
            // The source reader is cleared once grouping ends. The group count is then stored in
            // memory and persisted for every column by writeGroupLengths before the group files
            // are written.
            numberReader.clear();
            int gc = valueMap.size();
            this.getGroupCount()[columnIndex] = gc;
            writeGroupLengths();
            File detail = new File(this.tablePath, "group_" + column.getFieldName() + ".fcube");
            final DoubleNIOWriter groupWriter = new DoubleNIOWriter(detail);
            final ArrayIndexWriter writer = new ArrayIndexWriter(path);
            Iterator it = valueMap.entrySet().iterator();
            int c = 0;
            long start = System.currentTimeMillis();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                groupWriter.add(c, (Double) entry.getKey());
                // Each value's IntList of row numbers becomes a bitmap over all rowCount rows
                // before it is serialized at position c.
                writer.add(c, LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, ((IntList) entry.getValue()).toArray()).getBytes());
                c++;

                if ((c & ((1 << 18) - 1)) == 0) {
                    printProgress("写入索引完成进度", c, gc, start);
                    BILogManager.getInstance().info_column(table, column.getFieldName(), System.currentTimeMillis() - currentTimeMillis, Math.round((float) c / gc * 30) + 70);
                }
            }
            // The version marker is written only after both writers are cleared. A build that
            // throws earlier therefore leaves no current marker and is attempted again on the next
            // call.
            groupWriter.clear();
            writer.clear();
            BILogManager.getInstance().info_column(table, column.getFieldName(), System.currentTimeMillis() - currentTimeMillis);
            writeTableVersion(column.getFieldName());
            long currentTimeMillis2 = System.currentTimeMillis();
            // The printed time covers only the write phase, measured from start rather than from
            // t.
            long l = currentTimeMillis2 - start;
            System.out.println("" + "字段:" + table.toString() + "索引生成完毕，耗时：" + DateUtils.miliisecondCostAsString(l));
        }
    }


    /**
     * Same output layout as buildNumberIndex, but for date columns. The value-to-bitmap map comes
     * from DateIndexReader.groupByValue after the date readers are loaded. Keys are written as
     * longs through LongNIOWriter, and progress is logged only for the write phase, from 70 to 100
     * percent.
     */
    public void buildLongIndex(final int columnIndex) {
        synchronized (SYNC_LOCK) {
            final BIDataColumn column = this.getColumn()[columnIndex];
            if (isIndexVersionValid(column.getFieldName())) {
                return;
            }
            final BITableKey table = this.getTableKey();
            final String path = TableCubeBuilder.createColumnIndexPath(this.tablePath, columnIndex);
            final long t = System.currentTimeMillis();
            final long currentTimeMillis = t;
            System.out.println("开始生成字段:" + table.toString() + "的索引");
            System.gc();
            loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, true);
            // groupByValue yields ready bitmaps, so unlike the number build there is no IntList
            // step. Its iteration order becomes the group order on disk.
            Map valueMap = dateValueReaders[columnIndex].groupByValue();
            int gc = valueMap.size();
            this.getGroupCount()[columnIndex] = gc;
            writeGroupLengths();
            File detail = new File(this.tablePath, "group_" + column.getFieldName() + ".fcube");
            final LongNIOWriter groupWriter = new LongNIOWriter(detail);
            final ArrayIndexWriter writer = new ArrayIndexWriter(path);
            Iterator it = valueMap.entrySet().iterator();
            int c = 0;
            long start = System.currentTimeMillis();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                groupWriter.add(c, (Long) entry.getKey());
                writer.add(c, ((GroupValueIndex) entry.getValue()).getBytes());
                c++;

                if ((c & ((1 << 18) - 1)) == 0) {
                    printProgress("写入索引完成进度", c, gc, start);
                    BILogManager.getInstance().info_column(table, column.getFieldName(), System.currentTimeMillis() - currentTimeMillis, Math.round((float) c / gc * 30) + 70);
                }
            }
            groupWriter.clear();
            writer.clear();
            BILogManager.getInstance().info_column(table, column.getFieldName(), System.currentTimeMillis() - currentTimeMillis);
            writeTableVersion(column.getFieldName());
            long currentTimeMillis2 = System.currentTimeMillis();
            long l = currentTimeMillis2 - start;
            System.out.println("" + "字段:" + table.toString() + "索引生成完毕，耗时：" + DateUtils.miliisecondCostAsString(l));
        }
    }

    /**
     * Writes, for each group of this column, the bitmap of rows in the last foreign-key table of
     * parent's relation path. Each group bitmap from the column's own index is passed with the
     * path's row cube to IndexUtils.orIndexByGetter. The result goes to column_<index>_index.index
     * in dir, followed by the cube-version and relation-version markers that loadLinkedIndex
     * checks.
     */
    public void buildRelationIndex(TableIndexProvider tableProvider, final ColumnFieldKey parent, File dir, long rowCount) {
        BITableRelation[] relations = parent.getRelations();
        // Version of the whole relation path. It is stored in version_relation<field>.fcube after
        // writing, so loadLinkedIndex accepts the file only while the path is unchanged.
        int version = IndexUtils.getRelationsVersion(tableProvider, relations);
        BITableRelation relation = relations[relations.length - 1];
        final BITableKey secondary = relation.getForeignKey().createKey();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        int columnIndex = this.getColumnIndex(parent.getFieldName());
        long t = System.currentTimeMillis();
        // Without the row-level cube from getRelationCube nothing can be mapped, so the method
        // returns before writing any file or marker.
        GroupValueIndexReader mapGVI = getRelationCube(relations);
        if (mapGVI == null) {
            return;
        }
        System.out.println("开始生成字段:" + parent.toString() + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName() + "关联索引");
        BILogManager.getInstance().info_relation(parent, 0L, 0);
        // Called for its side effects: it opens the column readers and, for non-string columns
        // with a stale marker, rebuilds the column's own group index before createGroupIndex opens
        // it.
        getCollectionGetter(new ColumnIndexKey(columnIndex));
        GroupValueIndexReader mapGVI1 = (GroupValueIndexReader) getColumnGroupIndex(columnIndex);
        if (mapGVI1 == null || mapGVI == null) {
            long l = System.currentTimeMillis() - t;
            System.out.println("字段:" + parent.toString() + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName() + "关联无法生成或不需要生成");
            BILogManager.getInstance().info_relation(parent, l);
            return;
        }
        File detail = new File(dir, indexFileName(columnIndex));
        final ArrayIndexWriter writer = new ArrayIndexWriter(detail.getAbsolutePath());
        final int rowTotal = mapGVI1.getRowCount();
        // Target bit width for orIndexByGetter is the last foreign-key table's row count. The
        // rowCount argument only sizes the all-empty fallback bitmap.
        final long tableRowCount = tableProvider.getTableIndex(relations[relations.length - 1].getForeignKey().createKey()).getRowCount();
        int t1 = rowTotal;
        long start = t;
        // Writes one entry per group position r, 0 to rowTotal-1, so entries line up with the
        // column's sorted values. Progress is reported every 8192 groups (mask 8191).
        for (int r = 0; r < t1; r++) {
            GroupValueIndex gvi = IndexUtils.orIndexByGetter(mapGVI1.get(r), tableRowCount, mapGVI);
            if (gvi == null) {
                gvi = LargeGroupValueIndex.createAllEmptyIndex(rowCount);
            }
            writer.add(r, gvi.getBytes());
            if (((r + 1) & ((1 << 13) - 1)) == 0) {
                printProgress("关联" + parent.toString(), r + 1, rowTotal, start);
                BILogManager.getInstance().info_relation(parent, System.currentTimeMillis() - start, Math.round((float) (r + 1) / rowTotal * 100));
            }
        }
        writer.clear();
        // This group reader was created here by createGroupIndex rather than taken from
        // collectionCache, so it is cleared before returning.
        mapGVI1.clear();
        writeIndexVersionMarker(parent.getFieldName(), dir);
        writeRelationVersion(parent.getFieldName(), dir, version);
        long currentTimeMillis2 = System.currentTimeMillis();
        long l = currentTimeMillis2 - t;
        System.out.println("" + "字段:" + parent.toString() + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName() + "关联索引生成完毕，耗时：" + DateUtils.miliisecondCostAsString(l));
        BILogManager.getInstance().info_relation(parent, l);
    }

    /**
     * Date-column variant of buildRelationIndex. It maps every group of one date group type
     * through the relation path and writes column_<index>_index.index<type> plus typed markers.
     * Entry i is the i-th group of the map that DateMapGenerator.getMapByType returns for that
     * type.
     */
    public void buildRelationIndexOfType(TableIndexProvider tableProvider, final ColumnFieldKey parent, File dir, long rowCount, final int type) {
        BITableRelation[] relations = parent.getRelations();
        int version = IndexUtils.getRelationsVersion(tableProvider, relations);
        BITableRelation relation = relations[relations.length - 1];
        final BITableKey secondary = relation.getForeignKey().createKey();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        int columnIndex = this.getColumnIndex(parent.getFieldName());
        final BIDataColumn column = getColumn()[columnIndex];
        long t = System.currentTimeMillis();
        GroupValueIndexReader mapGVI = getRelationCube(relations);
        if (mapGVI == null) {
            return;
        }
        System.out.println("开始生成字段:" + parent.toString() + type + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName() + "关联索引");
        BILogManager.getInstance().info_relation(parent, 0L, 0);
        File detail = new File(dir, indexFileName(columnIndex) + type);
        final ArrayIndexWriter writer = new ArrayIndexWriter(detail.getAbsolutePath());
        // The date readers must be loaded so that dateMapGenerators[columnIndex] exists before
        // getMapByType is called.
        loadColumnReaders(column, columnIndex, 0, true);
        IntReadGroupMap map = dateMapGenerators[columnIndex].getMapByType(type);
        Iterator iterator = map.entrySet().iterator();
        int i = 0;
        long start = t;
        int size = map.size();
        // Bitmaps are sized to the last foreign-key table, as in the untyped build.
        long tableRowCount = tableProvider.getTableIndex(relations[relations.length - 1].getForeignKey().createKey()).getRowCount();
        while (iterator.hasNext()) {
            GroupValueIndex gvi = IndexUtils.orIndexByGetter((GroupValueIndex) ((Map.Entry) iterator.next()).getValue(), tableRowCount, mapGVI);
            if (gvi == null) {
                gvi = LargeGroupValueIndex.createAllEmptyIndex(rowCount);
            }
            writer.add(i, gvi.getBytes());
            if (((i + 1) & ((1 << 13) - 1)) == 0) {
                printProgress("关联" + parent.toString(), i + 1, size, start);
                BILogManager.getInstance().info_relation(parent, System.currentTimeMillis() - start, Math.round((float) (i + 1) / size * 100));
            }
            i++;
        }
        writer.clear();
        writeIndexVersionMarkerOf(parent.getFieldName(), dir, type);
        writeRelationVersionAt(parent.getFieldName(), dir, version, type);
        long l = System.currentTimeMillis() - t;
        System.out.println("字段:" + parent.toString() + type + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName() + "关联索引生成完毕，耗时：" + DateUtils.miliisecondCostAsString(l));
        BILogManager.getInstance().info_relation(parent, l);
    }

    /**
     * Joins each relation's toString with "-" and no trailing separator, so three relations A, B,
     * C give "A-B-C" and an empty array gives an empty string.
     */
    private static String joinRelations(BITableRelation[] relations) {
        StringBuffer sb = new StringBuffer();
        int count = relations.length;
        for (int i = 0; i < count; i++) {
            sb.append(relations[i].toString());
            if (i != count - 1) {
                sb.append("-");
            }
        }
        return sb.toString();
    }

    /**
     * Prints percent done with two decimals and a linear remaining-time estimate, elapsed / index
     * * total - elapsed. For example, 262144 of 1048576 after 10000 ms gives round(0.25 * 10000) /
     * 100 = 25.0% and 40000 - 10000 = 30000 ms left. Callers pass counts of at least 1.
     */
    private static void printProgress(String message, int index, long total, long start) {
        long progress = System.currentTimeMillis() - start;
        System.out.println(message + "：" + Math.round((float) index / total * 10000) / 100f + "%" + " 预计还有" + DateUtils.miliisecondCostAsString((long) (progress / ((float) index) * total) - progress) + "完成");
    }

    /**
     * Stamps a column's index as built for the current table version. isIndexVersionValid compares
     * against the first entry of this file.
     */
    private void writeTableVersion(String columnName) {
        File file = new File(this.tablePath, "version_index" + columnName + ".fcube");
        final List list = new ArrayList<>();
        list.add(getTableVersion());
        CubeFileWriter.writeValueListToFile(list, file);
    }

    /**
     * True only when the marker's first entry parses as an int equal to getTableVersion(). An
     * empty list or a non-numeric entry counts as stale, so the index gets rebuilt.
     */
    private boolean isIndexVersionValid(String columnName) {
        List list = IndexUtils.readValueList(new File(this.tablePath, "version_index" + columnName + ".fcube"));
        if (list.size() > 0) {
            try {
                int version = Integer.parseInt((String) list.get(0));
                return version == getTableVersion();
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Writes CubeGenerator.CUBEVERSION into version_index<name>.fcube in dir, creating dir first.
     * Relation builders pass either a field name or ROW_INDEX_FILE as the name.
     */
    private void writeIndexVersionMarker(String columnName, File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file1 = new File(dir, "version_index" + columnName + ".fcube");
        List list = new ArrayList<>();
        list.add(String.valueOf(CubeGenerator.CUBEVERSION));
        CubeFileWriter.writeValueListToFile(list, file1);
    }

    /**
     * Same marker with the date type digit appended after ".fcube", matching the typed index file
     * names.
     */
    private void writeIndexVersionMarkerOf(String columnName, File dir, int type) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file1 = new File(dir, "version_index" + columnName + ".fcube" + type);
        List list = new ArrayList<>();
        list.add(String.valueOf(CubeGenerator.CUBEVERSION));
        CubeFileWriter.writeValueListToFile(list, file1);
    }

    /**
     * Compares the relation version stored in dir with mainVersion, which is the value
     * IndexUtils.getRelationsVersion gives for the current path. A missing, empty or unparsable
     * marker counts as stale.
     */
    private boolean isRelationVersionValid(String columnName, File dir, int mainVersion) {
        List list = IndexUtils.readValueList(new File(dir, "version_relation" + columnName + ".fcube"));
        if (list.size() > 0) {
            try {
                int version = Integer.parseInt((String) list.get(0));
                return version == mainVersion;
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Typed variant that reads version_relation<field>.fcube<type>. It is checked by
     * loadLinkedIndex when the typed file is absent from the first directory.
     */
    private boolean isRelationVersionValidAt(String columnName, File dir, int mainVersion, int type) {
        List list = IndexUtils.readValueList(new File(dir, "version_relation" + columnName + ".fcube" + type));
        if (list.size() > 0) {
            try {
                int version = Integer.parseInt((String) list.get(0));
                return version == mainVersion;
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Stores the relation path version in dir. isRelationVersionValid reads it back.
     */
    private void writeRelationVersion(String columnName, File dir, int version) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file1 = new File(dir, "version_relation" + columnName + ".fcube");
        final List list = new ArrayList<>();
        list.add(String.valueOf(version));
        CubeFileWriter.writeValueListToFile(list, file1);
    }

    /**
     * Typed counterpart whose file name ends in the date type digit. isRelationVersionValidAt
     * reads it back.
     */
    private void writeRelationVersionAt(String columnName, File dir, int version, int type) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file1 = new File(dir, "version_relation" + columnName + ".fcube" + type);
        final List list = new ArrayList<>();
        list.add(String.valueOf(version));
        CubeFileWriter.writeValueListToFile(list, file1);
    }

    /**
     * Returns the row-level relation index (index.row) for a path, with one entry per row of this
     * table. It is held in valueCache under the temp-dir link name plus the file name. The temp
     * directory is tried first and then the cube directory; when neither has the file, the creator
     * returns null.
     */
    public GroupValueIndexReader getRelationCube(final BITableRelation[] relations) {
        synchronized (this.loadLock) {
            final String cacheKey = LinkedIndexBuilder.createLinkIndexName(getTableDir(), relations) + ROW_INDEX_FILE;
            final String tempDir = LinkedIndexBuilder.createLinkIndexName(getTableDir(), relations);
            final String cubeDir = LinkedIndexBuilder.createLinkIndexName(getDbTableDir(), relations);
            GroupValueIndexReader reader = (GroupValueIndexReader) valueCache.get(cacheKey, new ValueCreater<Object>() {
                @Override
                public Object createNewObject() {
                    File file = new File(tempDir, ROW_INDEX_FILE);
                    if (!file.exists()) {
                        file = new File(cubeDir, ROW_INDEX_FILE);
                    }
                    if (!file.exists()) {
                        System.out.println("关联已修改，需要重新生成数据");
                        return null;
                    }
                    return new GroupValueIndexReader(file.getAbsolutePath(), getRowCount());
                }
            });
            return reader;
        }
    }

    /**
     * Builds the row index of a multi-step path by composition. For each visible row of this
     * table, it takes the row's bitmap from the prefix path (all relations but the last). It
     * combines that bitmap, via orIndexByGetter, with the last relation's one-step row cube,
     * giving a bitmap over the last foreign-key table stored at that row's position in index.row.
     */
    public void buildBaseRelation(final ColumnFieldKey columnKey, File dir, final int version, final TableIndexProvider tableIndexSource) {
        final BITableRelation[] relations = columnKey.getRelations();
        // Paths of fewer than two relations return without writing anything.
        if (relations.length < 2) {
            return;
        }
        final BITableKey secondary = relations[relations.length - 1].getForeignKey().createKey();
        System.out.println("开始生成表:" + this.getTableKey().getDbName() + "." + this.getTableKey().getSchema() + "." + this.getTableKey().getTableName() + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName() + "关联索引");
        BILogManager.getInstance().info_relation(columnKey, 0L, 0);
        final long t = System.currentTimeMillis();
        File file = new File(dir, ROW_INDEX_FILE);
        final ArrayIndexWriter writer = new ArrayIndexWriter(file.getAbsolutePath());
        // pRelations is the path without its last relation; a path A-B-C becomes A-B, which must
        // already have its own index.row.
        BITableRelation[] pRelations = new BITableRelation[relations.length - 1];
        System.arraycopy(relations, 0, pRelations, 0, pRelations.length);
        final GroupValueIndexReader mapGVI = getRelationCube(pRelations);
        // The last relation's single-step cube lives under its primary-key table, so it is fetched
        // through that table's CubeTableReader.
        final CubeTableReader primaryReader = (CubeTableReader) tableIndexSource.getTableIndex(relations[relations.length - 1].getPrimaryKey().createKey());
        final GroupValueIndexReader mapGVI1 = primaryReader.getRelationCube(new BITableRelation[]{relations[relations.length - 1]});
        final long rowCount = getRowCount();
        final long tableRowCount = tableIndexSource.getTableIndex(secondary).getRowCount();
        final String progressMessage = "基础关联" + columnKey.toString() + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName();
        // Only visible rows are written, so positions of removed rows in index.row get no entry.
        allShowIndex.Traversal(new SingleRowTraversalAction() {
            @Override
            public void actionPerformed(int rowIndex) {
                GroupValueIndex gvi = IndexUtils.orIndexByGetter(mapGVI.get(rowIndex), tableRowCount, mapGVI1);
                if (gvi == null) {
                    gvi = LargeGroupValueIndex.createAllEmptyIndex(tableRowCount);
                }
                writer.add(rowIndex, gvi.getBytes());
                if (((rowIndex + 1) & ((1 << 13) - 1)) == 0) {
                    printProgress(progressMessage, rowIndex + 1, rowCount, t);
                    BILogManager.getInstance().info_relation(columnKey, System.currentTimeMillis() - t, Math.round((float) (rowIndex + 1) / rowCount * 100));
                }
            }
        });
        writer.clear();
        // ROW_INDEX_FILE serves as the marker name, so both markers refer to index.row in dir
        // rather than to a column.
        writeIndexVersionMarker(ROW_INDEX_FILE, dir);
        writeRelationVersion(ROW_INDEX_FILE, dir, version);
        long currentTimeMillis2 = System.currentTimeMillis();
        long l = currentTimeMillis2 - t;
        System.out.println("表:" + this.getTableKey().getDbName() + "." + this.getTableKey().getSchema() + "." + this.getTableKey().getTableName() + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName() + "关联索引生成完毕，耗时：" + DateUtils.miliisecondCostAsString(l));
        BILogManager.getInstance().info_relation(columnKey, l);
    }

    /**
     * Builds a one-step row index from a DirectTableConnection. Each visible row's value in the
     * key column is looked up in the connection's end-side collection getter. The matching bitmap,
     * or an all-empty one of getFinalRowLength bits, is written at that row's position in
     * index.row.
     */
    public void buildDirectRelation(final ColumnFieldKey key, File dir, final DirectTableConnection connection, final int version) {
        BITableRelation[] relations = key.getRelations();
        final BITableKey secondary = relations[relations.length - 1].getForeignKey().createKey();
        System.out.println("开始生成表:" + this.getTableKey().getDbName() + "." + this.getTableKey().getSchema() + "." + this.getTableKey().getTableName() + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName() + "关联索引");
        BILogManager.getInstance().info_relation(key, 0L, 0);
        final int columnIndex = this.getColumnIndex(key.getFieldName());
        final long t = System.currentTimeMillis();
        // Besides the null check, this call opens the key column's readers that getRow uses inside
        // the traversal.
        CubeCollectionGetter g = getCollectionGetter(new ColumnIndexKey(columnIndex));
        final CubeCollectionGetter finalCubeColllectionGetter = connection.getEndIDCubeColllectionGetter();
        // With no group index for the key column or no end-side getter, no row can be mapped, so
        // the build fails with CubeGenerateException instead of writing a partial file.
        if (g == null || finalCubeColllectionGetter == null) {
            throw new CubeGenerateException("表:" + this.getTableKey().getDbName() + "." + this.getTableKey().getSchema() + "." + this.getTableKey().getTableName() + "关联未正确生成，因为:" + "未正确生成字段" + key.getFieldName() + "的索引");
        }
        File file = new File(dir, ROW_INDEX_FILE);
        final ArrayIndexWriter writer = new ArrayIndexWriter(file.getAbsolutePath());
        final long rowCount = getRowCount();
        final long finalRowLength = connection.getFinalRowLength();
        final String progressMessage = "底层关联" + key.toString() + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName();
        allShowIndex.Traversal(new SingleRowTraversalAction() {
            @Override
            public void actionPerformed(int rowIndex) {
                // The key array from createKey(1) holds the row's raw value from getRow. get
                // returns an array whose first element is the bitmap for that value, or null when
                // the value has no match.
                Object[] rowKey = finalCubeColllectionGetter.createKey(1);
                rowKey[0] = CubeTableReader.this.getRow(columnIndex, rowIndex);
                GroupValueIndex gvi = (GroupValueIndex) finalCubeColllectionGetter.get(rowKey)[0];
                if (gvi == null) {
                    gvi = LargeGroupValueIndex.createAllEmptyIndex(finalRowLength);
                }
                writer.add(rowIndex, gvi.getBytes());
                if (((rowIndex + 1) & ((1 << 13) - 1)) == 0) {
                    printProgress(progressMessage, rowIndex + 1, rowCount, t);
                    BILogManager.getInstance().info_relation(key, System.currentTimeMillis() - t, Math.round((float) (rowIndex + 1) / rowCount * 100));
                }
            }
        });
        writer.clear();
        writeIndexVersionMarker(ROW_INDEX_FILE, dir);
        writeRelationVersion(ROW_INDEX_FILE, dir, version);
        long currentTimeMillis2 = System.currentTimeMillis();
        long l = currentTimeMillis2 - t;
        System.out.println("表:" + this.getTableKey().getDbName() + "." + this.getTableKey().getSchema() + "." + this.getTableKey().getTableName() + "至表：" + secondary.getDbName() + "." + secondary.getSchema() + "." + secondary.getTableName() + "关联索引生成完毕，耗时：" + DateUtils.miliisecondCostAsString(l));
        BILogManager.getInstance().info_relation(key, l);
    }

    /**
     * Opens the column's group index file, sized by the stored group count. Non-string columns
     * need a current version marker, otherwise null is returned so that callers rebuild. Type 1
     * columns are opened without that check.
     */
    private GroupValueIndexReader createGroupIndex(int columnIndex) {
        BIDataColumn column = this.getColumn()[columnIndex];
        if (column.getType() != 1 && !isIndexVersionValid(column.getFieldName())) {
            return null;
        }
        return new GroupValueIndexReader(TableCubeBuilder.createColumnIndexPath(this.tablePath, columnIndex), this.getGroupCount()[columnIndex]);
    }

    /**
     * Opens column_<index>_index.index from dir, falling back to olddir, and returns null when
     * neither has it. The reader holds one entry per group of this column.
     */
    private GroupValueIndexReader loadGroupIndex(File dir, File olddir, int columnIndex) {
        File file1 = new File(dir, indexFileName(columnIndex));
        if (!file1.exists()) {
            file1 = new File(olddir, indexFileName(columnIndex));
        }
        if (!file1.exists()) {
            return null;
        }
        return new GroupValueIndexReader(file1.getAbsolutePath(), this.getGroupCount()[columnIndex]);
    }
    
    /**
     * Typed variant sized by getGroupLengths()[columnIndex][type], the group count of that date
     * group type.
     */
    private GroupValueIndexReader loadGroupIndexOfType(File dir, File olddir, int columnIndex, int type) {
        File file1 = new File(dir, indexFileName(columnIndex)+type);
        if (!file1.exists()) {
            file1 = new File(olddir, indexFileName(columnIndex)+type);
        }
        if (!file1.exists()) {
            return null;
        }
        return new GroupValueIndexReader(file1.getAbsolutePath(), this.getGroupLengths()[columnIndex][type]);
    }

    private Object getColumnGroupIndex(int columnIndex) {
        return createGroupIndex(columnIndex);
    }

    /**
     * Instance lock guarding lazy reader opening and getRelationCube. It is separate from the
     * static SYNC_LOCK used by index builds.
     */
    private Object loadLock = new Object();

    /**
     * Opens the readers one column needs, only while its slot is still null. On any exception it
     * releases every reader and cache and retries with time + 1. Attempts run with time 0, 1 and
     * 2; a fourth call throws a RuntimeException.
     */
    private void loadColumnReaders(BIDataColumn column, int columnIndex, int time, boolean isDate) {
        synchronized (loadLock) {
            if (time > 2) {
                throw new RuntimeException("系统可用内存太小，无法映射文件");
            }
            try {
                // Type 0 gets the per-row value reader plus the sorted distinct values that
                // NumberReadGroupMap pairs with group bitmaps.
                if (column.getType() == 0 && groupNumberReaders[columnIndex] == null) {
                    File indexFile = new File(tablePath, "group_number_" + column.getFieldName() + ".fcube");
                    this.groupNumberReaders[columnIndex] = new DoubleNIOReader(indexFile);
                    File detail = new File(tablePath, "group_" + column.getFieldName() + ".fcube");
                    this.groupDoubleLists[columnIndex] = new SortNIOReadDoubleList(detail, this.getGroupCount()[columnIndex]);
                } else if (column.getType() == 1 && groupStringLists[columnIndex] == null) {
                    File detail = new File(tablePath, "group_" + column.getFieldName() + ".fcube");
                    this.groupStringLists[columnIndex] = new SortNIOReadStringList(detail, this.getGroupCount()[columnIndex], column.getColumnSize());
                    File primaryValueIndexFile = new File(tablePath, "primary_" + column.getFieldName() + ".fcube");
                    if (primaryValueIndexFile.exists()) {
                        this.primaryValueReaders[columnIndex] = new StringIndexReader(primaryValueIndexFile, column.getColumnSize());
                    }
                } else if (column.getType() == 3 && isDate && dateValueReaders[columnIndex] == null) {
                    File detail = new File(tablePath, "group_" + column.getFieldName() + ".fcube");
                    dateValueReaders[columnIndex] = new DateIndexReader(tablePath, column.getFieldName(), getRowCount(), getRemovedList());
                    // The generator gets one IntReadGroupMap per date group type 0 to 4. Each
                    // pairs the sorted int keys in group_<field>.fcube<type> with the bitmaps at
                    // the column index path plus <type>, sized by
                    // getGroupLengths()[columnIndex][type]. Types 1, 3 and 2 are passed singly, in
                    // that order, then types 0 and 4 together as an array.
                    dateMapGenerators[columnIndex] = new DateMapGenerator(getAllShowIndex(), dateValueReaders[columnIndex], new IntReadGroupMap(new SortNIOReadIntList(new File(detail.getAbsolutePath() + 1), this.getGroupLengths()[columnIndex][1]), new GroupValueIndexReader(TableCubeBuilder.createColumnIndexPath(this.tablePath, columnIndex) + 1, this.getGroupLengths()[columnIndex][1])), new IntReadGroupMap(new SortNIOReadIntList(new File(detail.getAbsolutePath() + 3), this.getGroupLengths()[columnIndex][3]), new GroupValueIndexReader(TableCubeBuilder.createColumnIndexPath(this.tablePath, columnIndex) + 3, this.getGroupLengths()[columnIndex][3])), new IntReadGroupMap(new SortNIOReadIntList(new File(detail.getAbsolutePath() + 2), this.getGroupLengths()[columnIndex][2]), new GroupValueIndexReader(TableCubeBuilder.createColumnIndexPath(this.tablePath, columnIndex) + 2, this.getGroupLengths()[columnIndex][2])), new IntReadGroupMap[]{new IntReadGroupMap(new SortNIOReadIntList(new File(detail.getAbsolutePath() + 0), this.getGroupLengths()[columnIndex][0]), new GroupValueIndexReader(TableCubeBuilder.createColumnIndexPath(this.tablePath, columnIndex) + 0, this.getGroupLengths()[columnIndex][0])), new IntReadGroupMap(new SortNIOReadIntList(new File(detail.getAbsolutePath() + 4), this.getGroupLengths()[columnIndex][4]), new GroupValueIndexReader(TableCubeBuilder.createColumnIndexPath(this.tablePath, columnIndex) + 4, this.getGroupLengths()[columnIndex][4]))});
                } else if (!isDate && groupLongLists[columnIndex] == null) {
                    File detail = new File(tablePath, "group_" + column.getFieldName() + ".fcube");
                    this.groupLongLists[columnIndex] = new SortNIOReadLongList(detail, this.getGroupCount()[columnIndex]);
                }
            } catch (Exception e) {
                // Releasing all readers and caches before the retry frees everything this table
                // holds open.
                e.printStackTrace();
                release();
                loadColumnReaders(column, columnIndex, time + 1, isDate);
            }
        }
    }

    /**
     * Reads the row count from other.fcube and the removed row numbers from removedLine.fcube; a
     * read or parse failure leaves zero rows or no removed rows.
     */
    @Override
    protected void loadCount() {
        List list = IndexUtils.readValueList(new File(this.tablePath,"other" + ".fcube"));
        Long rowCount = 0l;
        try {
            rowCount = Long.parseLong((String) list.get(0));
        } catch (Exception e) {

        }
        File removedFile = new File(this.tablePath, "removedLine" + ".fcube");
        removedList = new IntList();
        try {
            List l = IndexUtils.readValueList(removedFile);
            for (int i = 0; i < l.size(); i++) {
                removedList.add(Integer.parseInt((String) l.get(i)));
            }
        } catch (Exception e) {

        }
        this.setRowCount(rowCount);
        // With no removed rows every row is visible. Otherwise allShowIndex is the complement of
        // the removed-row bitmap, so 5 rows with row 2 removed leave rows 0, 1, 3 and 4 set.
        allShowIndex = removedList.size() == 0 ? LargeGroupValueIndex.createAllShowIndex(rowCount) : LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, removedList.toArray()).NOT();
    }

    /**
     * Sets the table version from version_table.fcube, which the index markers are compared
     * against. An empty or unparsable file leaves the version untouched here.
     */
    @Override
    protected void loadVersion_table() {
        List list = IndexUtils.readValueList(new File(this.tablePath,"version_table" + ".fcube"));
        if (list.size() > 0) {
            try {
                this.setTableVersion(Integer.parseInt((String) list.get(0)));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Parses each entry of main.fcube as a JSON column definition and tags it with this table's db
     * name and schema. It also reads the last time from time.fcube. A failure while parsing
     * columns is logged, and setColumn is then not reached.
     */
    @Override
    protected void loadMain() {
        List list = IndexUtils.readValueList(new File(this.tablePath,"main" + ".fcube"));
        // The main.fcube iterator is taken before the list variable is reused for time.fcube, so
        // the column parsing below still walks main.fcube.
        Iterator iterator = list.iterator();
        try {
            list = IndexUtils.readValueList(new File(this.tablePath,"time" + ".fcube"));
            lastTime = new Date(Long.parseLong((String) list.get(0)));
        } catch (Exception e) {

        }
        try {
            List l = new ArrayList<>();
            while (iterator.hasNext()) {
                String columnString = (String) iterator.next();
                JSONObject jo = new JSONObject(columnString);
                BIDataColumn column = new BIDataColumn();
                column.parseJSON(jo);
                column.setDbName(this.getTableKey().getDbName());
                column.setSchema(this.getTableKey().getSchema());
                l.add(column);
            }
            setColumn((BIDataColumn[]) l.toArray(new BIDataColumn[l.size()]));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Looks up each row separately, so the result array is parallel to rowIndex.
     */
    @Override
    public Object[] getRow(int columnIndex, int[] rowIndex) {
        Object[] os = new Object[rowIndex.length];
        for (int i = 0, len = rowIndex.length; i < len; i++) {
            os[i] = getRow(columnIndex, rowIndex[i]);
        }
        return os;
    }

    /**
     * Returns a Double for type 0, the string key for type 1, and epoch milliseconds as a Long for
     * type 3. NaN numbers, Long.MIN_VALUE dates and other types give null.
     */
    @Override
    public Object getRow(int columnIndex, int rowIndex) {
        switch (this.getColumn()[columnIndex].getType()) {
            case 0:
                // With isDate false, loadColumnReaders opens the number readers for a type 0
                // column.
                loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, false);
                Double value = this.groupNumberReaders[columnIndex].get(rowIndex);
                return Double.isNaN(value) ? null : value;
            case 1:
                return getStringRow(columnIndex, rowIndex);
            case 3:
                loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, true);
                long v = dateValueReaders[columnIndex].getTimeMillis(rowIndex);
                if (v != Long.MIN_VALUE) {
                    return new Long(v);
                }
                break;
        }
        return null;
    }

    /**
     * Same as getRow, except that type 3 cells come back as java.util.Date; formula evaluation
     * reads cells through this method.
     */
    @Override
    public Object getRowValue(int columnIndex, int rowIndex) {
        switch (this.getColumn()[columnIndex].getType()) {
            case 0:
                loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, false);
                Double value = this.groupNumberReaders[columnIndex].get(rowIndex);
                return Double.isNaN(value) ? null : value;
            case 1:
                return getStringRow(columnIndex, rowIndex);
            case 3:
                loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, true);
                long v = dateValueReaders[columnIndex].getTimeMillis(rowIndex);
                if (v != Long.MIN_VALUE) {
                    return new Date(v);
                }
                break;
        }
        return null;
    }

    /**
     * Prefers the per-row primary value reader when primary_<field>.fcube existed. Otherwise it
     * walks the groups in sorted order and returns the first key whose bitmap has the row set, or
     * null if none does.
     */
    private Object getStringRow(int columnIndex, int rowIndex) {
        // Called before the primary reader check because it also opens the string readers through
        // loadColumnReaders.
        StringReadGroupMap map = (StringReadGroupMap) getCollectionGetter(new ColumnIndexKey(columnIndex));
        if (primaryValueReaders[columnIndex] != null) {
            return primaryValueReaders[columnIndex].get(rowIndex);
        } else {
            if (map != null) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (((GroupValueIndex) entry.getValue()).isOneAt(rowIndex)) {
                        return entry.getKey();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Date keys go to the column's DateMapGenerator. Other keys share one group index reader per
     * column in collectionCache, opened on a miss and rebuilt first when stale. The result wraps
     * that reader with the column's sorted keys: strings for type 1, doubles for type 0, longs
     * otherwise. A new wrapper is made on each call.
     */
    private CubeCollectionGetter getCollectionGetter(ColumnKey key) {
        final int columnIndex = key.getColumnIndex();
        if (key instanceof DateColumnKey) {
            loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, true);
            return getDateCollectionGetter((DateColumnKey) key);
        }
        Integer ci = new Integer(columnIndex);
        Object mapGVI = collectionCache.get(ci, new ValueCreater<Object>() {
            @Override
            public Object createNewObject() {
                // When getAvailableMemoryMB reports under 64, every reader and cache of this table is
                // released before the index is opened.
                if (IndexUtils.getAvailableMemoryMB() < 64) {
                    System.out.println("可用内存:" + IndexUtils.getAvailableMemoryMB() + " 小于64M执行release");
                    release();
                    System.gc();
                }
                // A null reader means the stored index is stale. Type 3 columns are rebuilt as
                // long-keyed groups and all others through buildNumberIndex, then the file is
                // opened again.
                Object mapGVI = getColumnGroupIndex(columnIndex);
                if (mapGVI == null) {
                    if (getColumn()[columnIndex].getType() == 3) {
                        buildLongIndex(columnIndex);
                    } else {
                        buildNumberIndex(columnIndex);
                    }
                    mapGVI = getColumnGroupIndex(columnIndex);
                }
                // Opens the key lists the wrapper below reads. isDate is false, so a type 3 column
                // gets its long list here.
                loadColumnReaders(getColumn()[columnIndex], columnIndex, 0, false);
                return mapGVI;
            }

        });
        if (this.getColumn()[columnIndex].getType() == 1) {
            return new StringReadGroupMap(groupStringLists[columnIndex], (GroupValueIndexReader) mapGVI);
        } else if (this.getColumn()[columnIndex].getType() == 0) {
            return new NumberReadGroupMap(groupDoubleLists[columnIndex], (GroupValueIndexReader) mapGVI);
        } else {
            return new LongReadGroupMap(groupLongLists[columnIndex], (GroupValueIndexReader) mapGVI);
        }
    }

    /**
     * Relies on loadColumnReaders having created the column's generator, then asks it for a map of
     * the key's date group type and sort type.
     */
    public CubeCollectionGetter getDateCollectionGetter(DateColumnKey key) {
        DateMapGenerator generator = dateMapGenerators[key.getColumnIndex()];
        return generator.createMap(generator.createDateGetGroupKey(key.getGroupDate(), key.getSortType()));
    }

    @Override
    public boolean contains(String columnName) {
        return this.getColumnIndex(columnName) > -1;
    }

    @Override
    public GroupValueIndex[] getIndices(BITableRelation[] path, int columnIndex, Object[] v) {
        return null;
    }

    /**
     * Returns one row bitmap per requested value, looked up through loadGroup for the key and
     * relation path. Number values are parsed via toString into Double and strings via toString. A
     * null value gets an all-empty bitmap of this table's row count. With no collection at all,
     * the result is an array of nulls of v's length.
     */
    public GroupValueIndex[] getIndicesByKey(ColumnKey key, BITableRelation[] path, Object[] v) {
        CubeCollectionGetter gvis = loadGroup(key, path);
        if (gvis == null) {
            return new GroupValueIndex[v.length];
        }
        int columnIndex = key.getColumnIndex();
        IntList nullValueIndexList = new IntList();
        Object[] newValue = v;

        if (getColumn()[columnIndex].getType() == 0) {
            Double[] newValue_ = new Double[v.length];
            for (int i = 0; i < v.length; i++) {
                if (v[i] == null) {
                    // 0.0 and "" only fill the slot for the lookup; the result at that position is
                    // replaced by an all-empty bitmap below.
                    newValue_[i] = new Double(0);
                    nullValueIndexList.add(i);
                } else {
                    newValue_[i] = new Double(v[i].toString());
                }
            }
            newValue = newValue_;
        } else if (getColumn()[columnIndex].getType() == 1) {
            String[] newValue_ = new String[v.length];
            for (int i = 0; i < v.length; i++) {
                if (v[i] == null) {
                    newValue_[i] = "";
                    nullValueIndexList.add(i);
                } else {
                    newValue_[i] = v[i].toString();
                }
            }
            newValue = newValue_;

        }
        // gvis.get returns results in the same order as newValue, so index i still matches
        // nullValueIndexList.
        Object[] os = gvis.get(newValue);
        GroupValueIndex[] gvs = new GroupValueIndex[os.length];
        for (int i = 0; i < os.length; i++) {
            if (nullValueIndexList.contain(i)) {
                gvs[i] = LargeGroupValueIndex.createAllEmptyIndex(getRowCount());
            } else {
                gvs[i] = (GroupValueIndex) os[i];
            }
        }
        return gvs;
    }

    /**
     * Looks up values on this table alone by passing an empty relation path.
     */
    @Override
    public GroupValueIndex[] getIndices(int columnIndex, Object[] v) {
        return getIndicesByKey(new ColumnIndexKey(columnIndex), new BITableRelation[0], v);
    }

    /**
     * Opens the column's readers on first use under loadLock. The result is null for columns that
     * are not type 0, since only that branch fills groupNumberReaders.
     */
    private DoubleNIOReader getNumberReader(int columnIndex) {
        synchronized (this.loadLock) {
            if (this.groupNumberReaders[columnIndex] == null) {
                loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, false);
            }
            return this.groupNumberReaders[columnIndex];
        }
    }

    @Override
    public CubeCollectionGetter loadGroup(BITableRelation[] path, int columnIndex) {
		return null;
    }

    /**
     * Delegates with isDate false, so a date key comes back as a read map rather than a
     * DateMapGenerator.
     */
    @Override
    public CubeCollectionGetter loadGroup(ColumnKey key, BITableRelation[] path) {
        return loadGroupByRelations(key, path);
    }

    private CubeCollectionGetter loadGroupByRelations(ColumnKey key, BITableRelation[] path) {
        return (CubeCollectionGetter) loadCollectionByRelations(key, path, false);
    }

    /**
     * Empty paths go straight to getCollectionGetter. Other results are cached in valueCache under
     * the temp link directory, column index, date group and sort type for date keys, and isDate;
     * column 2 with a plain key gives "<tempDir>_2_false". On a miss, the linked index is loaded
     * and, if missing or stale, built and loaded again.
     */
    private Object loadCollectionByRelations(final ColumnKey key, final BITableRelation[] relations, final boolean isDate) {
        boolean isD = false;
        if (key instanceof DateColumnKey) {
            isD = true;
        }
        final boolean isDate_ = isD;
        final int columnIndex = key.getColumnIndex();
        if (relations.length == 0) {
            return getCollectionGetter(key);
        }
        final String tempDir = LinkedIndexBuilder.createLinkIndexName(getTableDir(), relations);
        final String cubeDir = LinkedIndexBuilder.createLinkIndexName(getDbTableDir(), relations);
        final String columnKey = isD ? tempDir + "_" + columnIndex + "_" + ((DateColumnKey) key).getGroupDate() + "_" + ((DateColumnKey) key).getSortType() + "_" + isDate : tempDir + "_" + columnIndex + "_" + isDate;
        Object o = valueCache.get(columnKey, new ValueCreater<Object>() {
            @Override
            public Object createNewObject() {
                Object map = null;
                // When getAvailableMemoryMB reports under 128, only valueCache is dropped before
                // loading. The open column readers stay in place.
                if (IndexUtils.getAvailableMemoryMB() < 128) {
                    valueCache.release();
                    System.gc();
                }
                // Version of the current path; loadLinkedIndex accepts an existing file from the
                // cube directory only when its marker matches.
                int versionID = IndexUtils.getRelationsVersion(getTableIndexSource(), relations);
                // Date relation indexes have one file per date group type. Each case below loads
                // its type's file, builds it when missing, and pairs its bitmaps with the key list
                // of the same type from this column's own generator.
                if (isDate_) {
                    DateMapGenerator gen = dateMapGenerators[columnIndex];
                    if (gen == null) {
                        loadColumnReaders(getColumn()[columnIndex], columnIndex, 0, true);
                        gen = dateMapGenerators[columnIndex];
                    }
                    switch (((DateColumnKey) key).getGroupDate()) {
                        // Group type 0 needs the three files of types 1, 3 and 0, loaded into a
                        // list in that order. If any one is missing it is built, and the already
                        // opened readers are cleared before all three are reloaded.
                        case 0:
                            List geneList = null;
                            boolean linkFilled = false;
                            geneList = (ArrayList) loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                            if (geneList.get(0) == null) {
                                buildLinkedIndexFile(relations, columnIndex, 1);
                                linkFilled = true;
                            }
                            if (geneList.get(1) == null) {
                                buildLinkedIndexFile(relations, columnIndex, 3);
                                linkFilled = true;
                            }
                            if (geneList.get(2) == null) {
                                buildLinkedIndexFile(relations, columnIndex, 0);
                                linkFilled = true;
                            }
                            if (linkFilled) {
                                for (Object loaded : geneList) {
                                    if (loaded != null) {
                                        ((GroupValueIndexReader) loaded).clear();
                                    }
                                }
                                geneList = (ArrayList) loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                            }
                            // The combined generator reuses the local generator's row length,
                            // null-date bitmap and date bounds. With isDate true it is returned
                            // whole for range filtering. Otherwise a map for the key's sort type
                            // is made and the three readers are cleared.
                            DateMapGenerator g = new DateMapGenerator(getAllShowIndex(), new IntReadGroupMap(gen.getMapByType(1).getKeyList(), (GroupValueIndexReader) geneList.get(0)), new IntReadGroupMap(gen.getMapByType(3).getKeyList(), (GroupValueIndexReader) geneList.get(1)), null, new IntReadGroupMap[]{new IntReadGroupMap(gen.getMapByType(0).getKeyList(), (GroupValueIndexReader) geneList.get(2)), null}, gen.getRowLength(), gen.getNullDate(), gen.getMaxDateKey(), gen.getMinDateKey());
                            if (isDate) {
                                return g;
                            }
                            map = g.createMap(gen.createDateGetGroupKey(((DateColumnKey) key).getGroupDate(), ((DateColumnKey) key).getSortType()));
                            ((GroupValueIndexReader) geneList.get(0)).clear();
                            ((GroupValueIndexReader) geneList.get(1)).clear();
                            ((GroupValueIndexReader) geneList.get(2)).clear();
                            break;
                        // Group types 1 to 4 each pass only their own map to DateMapGenerator, in
                        // the slot that loadColumnReaders uses for that type. The reader is
                        // cleared once the map has been created.
                        case 1:
                            GroupValueIndexReader reader = (GroupValueIndexReader) loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                            if (reader == null) {
                                buildLinkedIndexFile(relations, columnIndex, 1);
                                reader = (GroupValueIndexReader) loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                            }
                            map = new DateMapGenerator(getAllShowIndex(), new IntReadGroupMap(gen.getMapByType(1).getKeyList(), reader), null, null, null, gen.getRowLength(), gen.getNullDate(), gen.getMaxDateKey(), gen.getMinDateKey());
                            map = ((DateMapGenerator) map).createMap(gen.createDateGetGroupKey(((DateColumnKey) key).getGroupDate(), ((DateColumnKey) key).getSortType()));
                            reader.clear();
                            break;
                        case 2:
                            reader = (GroupValueIndexReader) loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                            if (reader == null) {
                                buildLinkedIndexFile(relations, columnIndex, 2);
                                reader = (GroupValueIndexReader) loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                            }
                            map = new DateMapGenerator(getAllShowIndex(), null, null, new IntReadGroupMap(gen.getMapByType(2).getKeyList(), reader), null, gen.getRowLength(), gen.getNullDate(), gen.getMaxDateKey(), gen.getMinDateKey());
                            map = ((DateMapGenerator) map).createMap(gen.createDateGetGroupKey(((DateColumnKey) key).getGroupDate(), ((DateColumnKey) key).getSortType()));
                            reader.clear();
                            break;
                        case 3:
                            reader = (GroupValueIndexReader) loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                            if (reader == null) {
                                buildLinkedIndexFile(relations, columnIndex, 3);
                                reader = (GroupValueIndexReader) loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                            }
                            map = new DateMapGenerator(getAllShowIndex(), null, new IntReadGroupMap(gen.getMapByType(3).getKeyList(), reader), null, null, gen.getRowLength(), gen.getNullDate(), gen.getMaxDateKey(), gen.getMinDateKey());
                            map = ((DateMapGenerator) map).createMap(gen.createDateGetGroupKey(((DateColumnKey) key).getGroupDate(), ((DateColumnKey) key).getSortType()));
                            reader.clear();
                            break;
                        case 4:
                            reader = (GroupValueIndexReader) loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                            if (reader == null) {
                                buildLinkedIndexFile(relations, columnIndex, 4);
                                reader = (GroupValueIndexReader) loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                            }
                            map = new DateMapGenerator(getAllShowIndex(), null, null, null, new IntReadGroupMap[]{null, new IntReadGroupMap(gen.getMapByType(4).getKeyList(), reader)}, gen.getRowLength(), gen.getNullDate(), gen.getMaxDateKey(), gen.getMinDateKey());
                            map = ((DateMapGenerator) map).createMap(gen.createDateGetGroupKey(((DateColumnKey) key).getGroupDate(), ((DateColumnKey) key).getSortType()));
                            reader.clear();
                            break;
                    }
                } else {
                    // Non-date keys use the untyped link file. When it is missing or stale, the
                    // relation index is built into tablePath/linkedindex/<link name> and the file
                    // is loaded again.
                    map = loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                    if (map == null) {
                        String linkname = LinkedIndexBuilder.createLinkIndexName(relations);
                        File dir = new File(tablePath + File.separator + "linkedindex", linkname);
                        BITableKey lastTable = relations[relations.length - 1].getForeignKey().createKey();
                        long rowCount = getTableIndexSource().getTableIndex(lastTable).getRowCount();
                        buildRelationIndex(getTableIndexSource(), new ColumnFieldKey(getColumn()[columnIndex], relations), dir, rowCount);
                        map = loadLinkedIndex(new File(tempDir), new File(cubeDir), columnIndex, versionID, key);
                    }
                    // Opens the key lists that the return statement below wraps around the loaded
                    // reader.
                    loadColumnReaders(getColumn()[columnIndex], columnIndex, 0, key instanceof DateColumnKey);
                }
                return map;
            }
        });
        // Strings and numbers get their sorted key lists. For other types, a DateColumnKey's
        // cached object is returned unwrapped, and anything else gets long keys.
        if (this.getColumn()[columnIndex].getType() == 1) {
            return new StringReadGroupMap(groupStringLists[columnIndex], (GroupValueIndexReader) o);
        } else if (this.getColumn()[columnIndex].getType() == 0) {
            return new NumberReadGroupMap(groupDoubleLists[columnIndex], (GroupValueIndexReader) o);
        } else {
            if (isDate_) {
                return o;
            }
            return new LongReadGroupMap(groupLongLists[columnIndex], (GroupValueIndexReader) o);
        }
    }


    /**
     * Builds the typed relation index of one date group type into tablePath/linkedindex/<link
     * name>. The bitmaps are sized by the last foreign-key table's row count.
     */
    private void buildLinkedIndexFile(BITableRelation[] relations, int columnIndex, int type) {
        String linkname = LinkedIndexBuilder.createLinkIndexName(relations);
        File dir = new File(tablePath + File.separator + "linkedindex", linkname);
        BITableKey lastTable = relations[relations.length - 1].getForeignKey().createKey();
        long rowCount = getTableIndexSource().getTableIndex(lastTable).getRowCount();
        buildRelationIndexOfType(getTableIndexSource(), new ColumnFieldKey(getColumn()[columnIndex], relations), dir, rowCount, type);
    }

    /**
     * Returns null when either side's table or column cannot be resolved, which
     * getFieldColumnIndex reports as -1.
     */
    private DirectTableConnection createDirectConnection(TableIndexProvider tableProvider, BITableRelation relation) {
        BITableField primaryKey = relation.getPrimaryKey();
        BITableField foreignKey = relation.getForeignKey();

        int idx1 = getFieldColumnIndex(tableProvider, primaryKey);
        int idx2 = getFieldColumnIndex(tableProvider, foreignKey);
        if (idx1 != -1 && idx2 != -1) {
            return new DirectTableConnection(primaryKey, idx1, tableProvider.getTableIndex(primaryKey), foreignKey, idx2, tableProvider.getTableIndex(foreignKey));
        }
        return null;
    }

    /**
     * Gives -1 when the provider has no table for the field; otherwise it returns that table's own
     * column lookup result.
     */
    private int getFieldColumnIndex(TableIndexProvider tableProvider, BIAbstractFieldDefine field) {
        TableIndex ti = tableProvider.getTableIndex(field);
        if (ti != null) {
            return ti.getColumnIndex(field.getFieldName());
        }
        return -1;
    }

    /**
     * Decides whether a relation index may be loaded. A file present in dir is loaded directly.
     * Otherwise the relation version marker in oldDir must equal verionID, and then the file is
     * looked up in dir and oldDir. Date keys use typed files, and group type 0 returns a
     * three-entry list for types 1, 3 and 0, each null when stale.
     */
    private Object loadLinkedIndex(File dir, File oldDir, int columnIndex, int verionID, ColumnKey key) {
        Object linkedMap = null;
        if (key instanceof DateColumnKey) {
            switch (((DateColumnKey) key).getGroupDate()) {
                case 0:
                    linkedMap = new ArrayList();
                    if (!new File(dir, indexFileName(columnIndex) + 1).exists()) {
                        if (!isRelationVersionValidAt(getColumn()[columnIndex].getFieldName(), oldDir, verionID,1)) {
                            ((ArrayList) linkedMap).add(null);
                        } else {
                            ((ArrayList) linkedMap).add(loadGroupIndexOfType(dir, oldDir, columnIndex,1));
                        }
                    } else {
                        ((ArrayList) linkedMap).add(loadGroupIndexOfType(dir, oldDir, columnIndex,1));
                    }
                    if (!new File(dir, indexFileName(columnIndex) + 3).exists()) {
                        if (!isRelationVersionValidAt(getColumn()[columnIndex].getFieldName(), oldDir, verionID,3)) {
                            ((ArrayList) linkedMap).add(null);
                        } else {
                            ((ArrayList) linkedMap).add(loadGroupIndexOfType(dir, oldDir, columnIndex,3));
                        }
                    } else {
                        ((ArrayList) linkedMap).add(loadGroupIndexOfType(dir, oldDir, columnIndex,3));
                    }
                    if (!new File(dir, indexFileName(columnIndex) + 0).exists()) {
                        if (!isRelationVersionValidAt(getColumn()[columnIndex].getFieldName(), oldDir, verionID,0)) {
                            ((ArrayList) linkedMap).add(null);
                        } else {
                            ((ArrayList) linkedMap).add(loadGroupIndexOfType(dir, oldDir, columnIndex,0));
                        }
                    } else {
                        ((ArrayList) linkedMap).add(loadGroupIndexOfType(dir, oldDir, columnIndex,0));
                    }
                    break;
                case 1:
                    if (!new File(dir, indexFileName(columnIndex) + 1).exists()) {
                        if (!isRelationVersionValidAt(getColumn()[columnIndex].getFieldName(), oldDir, verionID,1)) {
                            linkedMap = null;
                        } else {
                            linkedMap = loadGroupIndexOfType(dir, oldDir, columnIndex,1);
                        }
                    } else {
                        linkedMap = loadGroupIndexOfType(dir, oldDir, columnIndex,1);
                    }
                    break;
                case 2:
                    if (!new File(dir, indexFileName(columnIndex) + 2).exists()) {
                        if (!isRelationVersionValidAt(getColumn()[columnIndex].getFieldName(), oldDir, verionID,2)) {
                            linkedMap = null;
                        } else {
                            linkedMap = loadGroupIndexOfType(dir, oldDir, columnIndex,2);
                        }
                    } else {
                        linkedMap = loadGroupIndexOfType(dir, oldDir, columnIndex,2);
                    }
                    break;
                case 3:
                    if (!new File(dir, indexFileName(columnIndex) + 3).exists()) {
                        if (!isRelationVersionValidAt(getColumn()[columnIndex].getFieldName(), oldDir, verionID,3)) {
                            linkedMap = null;
                        } else {
                            linkedMap = loadGroupIndexOfType(dir, oldDir, columnIndex,3);
                        }
                    } else {
                        linkedMap = loadGroupIndexOfType(dir, oldDir, columnIndex,3);
                    }
                    break;
                case 4:
                    if (!new File(dir, indexFileName(columnIndex) + 4).exists()) {
                        if (!isRelationVersionValidAt(getColumn()[columnIndex].getFieldName(), oldDir, verionID,4)) {
                            linkedMap = null;
                        } else {
                            linkedMap = loadGroupIndexOfType(dir, oldDir, columnIndex,4);
                        }
                    } else {
                        linkedMap = loadGroupIndexOfType(dir, oldDir, columnIndex,4);
                    }
                    break;
            }
            return linkedMap;
        } else {
            // For plain keys, a file in dir alone is enough. Without it, the version marker in
            // oldDir must match before loadGroupIndex looks there, and it can still return null.
            if (!new File(dir, indexFileName(columnIndex)).exists() && !isRelationVersionValid(getColumn()[columnIndex].getFieldName(), oldDir, verionID)) {
                return linkedMap = null;
            } else {
                linkedMap = loadGroupIndex(dir, oldDir, columnIndex);
            }
        }

        return linkedMap;
    }

    /**
     * Clears and nulls every open reader and generator slot, then empties the group, formula,
     * collection and value caches, so later calls reopen what they need. groupLengths, the group
     * counts and the min/max value caches are not touched.
     */
    @Override
    public void release() {
        int len = this.groupNumberReaders.length;
        for (int i = 0; i < len; i++) {
            if (this.groupNumberReaders[i] != null) {
                this.groupNumberReaders[i].clear();
                this.groupNumberReaders[i] = null;
            }
        }
        len = this.groupStringLists.length;
        for (int i = 0; i < len; i++) {
            if (this.groupStringLists[i] != null) {
                this.groupStringLists[i].clear();
                this.groupStringLists[i] = null;
            }
        }
        len = this.groupDoubleLists.length;
        for (int i = 0; i < len; i++) {
            if (this.groupDoubleLists[i] != null) {
                this.groupDoubleLists[i].clear();
                this.groupDoubleLists[i] = null;
            }
        }
        len = this.primaryValueReaders.length;
        for (int i = 0; i < len; i++) {
            if (this.primaryValueReaders[i] != null) {
                this.primaryValueReaders[i].clear();
                this.primaryValueReaders[i] = null;
            }
        }
        len = this.dateValueReaders.length;
        for (int i = 0; i < len; i++) {
            if (this.dateValueReaders[i] != null) {
                this.dateValueReaders[i].clear();
                this.dateValueReaders[i] = null;
            }
        }
        len = this.groupLongLists.length;
        for (int i = 0; i < len; i++) {
            if (this.groupLongLists[i] != null) {
                this.groupLongLists[i].clear();
                this.groupLongLists[i] = null;
            }
        }
        len = this.dateMapGenerators.length;
        for (int i = 0; i < len; i++) {
            if (this.dateMapGenerators[i] != null) {
                this.dateMapGenerators[i].release();
                this.dateMapGenerators[i] = null;
            }
        }
        this.groupIndexCache.release();
        this.formulaFilterCache.release();
        this.collectionCache.release();
        valueCache.release();
    }

    /**
     * Cached in groupIndexCache under a key with no group info, this column and the path;
     * buildNullIndex runs only on a miss.
     */
    @Override
    public GroupValueIndex getNumberNullIndex(final BITableRelation[] relations, final int columnIndex) {
        GroupIndexKey key = new GroupIndexKey(null, columnIndex, relations);
        return groupIndexCache.get(key, new ValueCreater<GroupValueIndex>() {
            @Override
            public GroupValueIndex createNewObject() {
                return buildNullIndex(relations, columnIndex);
            }
        });
    }

    /**
     * The generator's null-date bitmap, mapped through the relation path by applyRelations.
     */
    @Override
    public GroupValueIndex getDateNullIndex(BITableRelation[] relations, int columnIndex) {
        loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, true);
        return this.applyRelations(relations, dateMapGenerators[columnIndex].getNulldate());
    }

    /**
     * Builds a bitmap of visible rows whose number is NaN, one 64-bit word at a time. For 130
     * rows: 130 >> 6 = 2 full words plus one partial word gives 3 words. Two words are flushed
     * inside the traversal, the last 2 rows after it, and 64 - 2 = 62 is passed to
     * setLastPositionValue.
     */
    private GroupValueIndex buildNullIndex(final BITableRelation[] relations, final int columnIndex) {
        final DoubleNIOReader reader = getNumberReader(columnIndex);
        long rowCount = getRowCount();
        int leftValueLength = (int) (rowCount % 64);
        int length = (int) (rowCount >> 6);
        if (leftValueLength != 0) {
            length++;
        }
        final GroupValueIndex valueIndex = new SmallGroupValueIndex(length, rowCount);

        long valueChunk = 0;
        final BitAccumulator vc = new BitAccumulator();
        vc.value = 0;
        // Packs one bit per row into 64-bit words: each row shifts the accumulator left and adds 1
        // when the value is NaN. Row 0 of a word therefore ends in the highest bit and row 63 in
        // bit 0. A word is flushed when rowIndex + 1 is a multiple of 64. Every row is visited,
        // and rows outside allShowIndex add a 0 bit.
        LargeGroupValueIndex.createAllShowIndex(rowCount).Traversal(new SingleRowTraversalAction() {
            @Override
            public void actionPerformed(int rowIndex) {
                double v = reader.get(rowIndex);
                vc.value <<= 1;
                if (Double.isNaN(v) && allShowIndex.isOneAt(rowIndex)) {
                    vc.value += 1;
                }

                if (((rowIndex + 1) & ((1 << 6) - 1)) == 0) {
                    valueIndex.addValueByIndex(rowIndex >> 6, vc.value);
                    vc.value = 0;
                }
            }
        });

        valueChunk = vc.value;
        // The partial last word holds the final leftValueLength rows in its lowest bits and is
        // stored at index rowCount >> 6.
        if (leftValueLength != 0) {
            valueIndex.addValueByIndex((int) (rowCount >> 6), valueChunk);
            valueChunk = 0;
        }
        valueIndex.trim();
        if (leftValueLength != 0) {
            ((SmallGroupValueIndex) valueIndex).setLastPositionValue(64 - leftValueLength);
        }
        SmallGroupValueIndex newIndex = (SmallGroupValueIndex) valueIndex;
        GroupIndexKey gKey = new GroupIndexKey(null, columnIndex, new BITableRelation[0]);
        // The unmapped bitmap is stored as a weak value under an empty path, before applyRelations
        // maps it for the caller's path.
        groupIndexCache.putWeakValue(gKey, newIndex);
        return this.applyRelations(relations, valueIndex);
    }

    /**
     * Single-group form of createGroupedMap with sort 0, returning the entry stored under the
     * group's name.
     */
    @Override
    public GroupValueIndex createGroupedIndex(BITableRelation[] relations, int columnIndex, GroupInfo numberGroup) {
        return createGroupedMap(relations, columnIndex, new GroupInfo[]{numberGroup}, 0).get(numberGroup.getName());
    }

    /**
     * Returns one bitmap per group name for a number column. Cached bitmaps come from
     * groupIndexCache's weak map and are checked again under the cache lock. Missing ones are
     * built together, from the stored value index when its marker is current, or by scanning the
     * number file otherwise. Groups sharing a name are ORed together.
     */
    @Override
    public Map<String, GroupValueIndex> createGroupedMap(BITableRelation[] relations, int columnIndex, GroupInfo[] numberGroup, int sort) {
        int length = numberGroup.length;
        boolean isContainOther = false;
        GroupIndexKey[] groupKey = new GroupIndexKey[length];
        for (int i = 0; i < length; i++) {
            if (numberGroup[i].isOtherGroup()) {
                isContainOther = true;
            }
            groupKey[i] = new GroupIndexKey(numberGroup[i], columnIndex, relations);
        }
        List<GroupInfo> newGroups = new ArrayList<>();
        GroupValueIndex[] gvis = new GroupValueIndex[length];
        for (int i = 0; i < length; i++) {
            if (!numberGroup[i].isOtherGroup()) {
                gvis[i] = groupIndexCache.getWeakHashMapValue(groupKey[i]);
            }
        }
        // The second lookup inside the lock catches bitmaps that another thread stored between the
        // first lookup and taking the lock.
        synchronized (groupIndexCache) {
            for (int i = 0; i < length; i++) {
                if (!numberGroup[i].isOtherGroup()) {
                    if (gvis[i] == null) {
                        gvis[i] = groupIndexCache.getWeakHashMapValue(groupKey[i]);
                    }
                    if (gvis[i] == null) {
                        newGroups.add(numberGroup[i]);
                    }
                }
            }
            if (newGroups.size() > 0) {
                Map<GroupIndexKey, GroupValueIndex> map = new HashMap<>();
                if (isIndexVersionValid(getColumn()[columnIndex].getFieldName())) {
                    map = buildGroupedIndexesFromMap(relations, columnIndex, newGroups.toArray(new GroupInfo[newGroups.size()]));
                } else {
                    // getCollectionGetter opens the column readers and, with the marker stale,
                    // rebuilds the value index before the row scan.
                    getCollectionGetter(getColumn()[columnIndex].createColumnKey());
                    map = buildGroupedIndexes(relations, columnIndex, newGroups.toArray(new GroupInfo[newGroups.size()]));
                }
                for (int i = 0; i < length; i++) {
                    if (!numberGroup[i].isOtherGroup()) {
                        if (gvis[i] == null) {
                            gvis[i] = map.get(groupKey[i]);
                        }
                    }
                }
            }
        }
        Map map = new LinkedHashMap<>();
        // sort 1 orders names descending and 0 ascending; any other value keeps the order of
        // numberGroup.
        if (sort == 1) {
            map = new CubeTreeMap<>(BIConstant.COMPARATOR.STRING.DESC_STRING_CC);
        } else if (sort == 0) {
            map = new CubeTreeMap<>(BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
        }
        for (int i = 0; i < length; i++) {
            GroupInfo info = numberGroup[i];
            if (!numberGroup[i].isOtherGroup()) {
                if (map.get(info.getName()) != null) {
                    map.put(info.getName(), gvis[i].OR((GroupValueIndex) map.get(info.getName())));
                } else {
                    map.put(info.getName(), gvis[i]);
                }
            }
        }
        if (isContainOther) {//处理其余组
            // The union of all named groups; the other-group becomes allShowIndex AND NOT that
            // union. The map is then cleared and refilled from numberGroup, other-group included.
            SmallGroupValueIndex gvi = new SmallGroupValueIndex(this.getRowCount());
            for (GroupValueIndex g : (Collection<GroupValueIndex>) map.values()) {
                gvi.ORINDEX(g);
            }
            map.clear();
            for (int i = 0; i < length; i++) {
                GroupInfo info = numberGroup[i];
                if (numberGroup[i].isOtherGroup()) {
                    map.put(numberGroup[i].getName(), this.allShowIndex.AND(gvi.NOT()));
                } else {
                    if (map.get(info.getName()) != null) {
                        map.put(info.getName(), gvis[i].OR((GroupValueIndex) map.get(info.getName())));
                    } else {
                        map.put(info.getName(), gvis[i]);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Scans every row from 0 to rowCount-1 of the number file once, setting a bit in each group
     * whose range contains the value. Bits are packed into 64-bit words as in buildNullIndex. Each
     * unmapped bitmap is cached weakly under an empty path, and the result map holds the
     * relation-mapped ones keyed by the caller's path.
     */
    private Map<GroupIndexKey, GroupValueIndex> buildGroupedIndexes(final BITableRelation[] relations, final int columnIndex, final GroupInfo[] numberGroup) {
        Map<GroupIndexKey, GroupValueIndex> map_ = new HashMap<>();
        final DoubleNIOReader numberReader = getNumberReader(columnIndex);
        final int length = numberGroup.length;
        long rowCount = getRowCount();
        int leftValueLength = (int) (rowCount % 64);
        int bitMapLength = (int) (rowCount >> 6);
        if (leftValueLength != 0) {
            bitMapLength++;
        }
        GroupValueIndex[] indexArray = IndexUtils.createEmptyIndexes(length, bitMapLength, rowCount);
        long[] valueChunkArray = new long[length];
        double numberValue = 0;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            numberValue = numberReader.get(rowIndex);
            for (int i = 0; i < length; i++) {
                valueChunkArray[i] <<= 1;
                if (!Double.isNaN(numberValue) && numberGroup[i].contains(numberValue)) {
                    valueChunkArray[i] += 1;
                }
            }
            // A word is flushed for all groups together when rowIndex + 1 is a multiple of 64; row
            // 63 goes into word 0, row 127 into word 1.
            if (((rowIndex + 1) & ((1 << 6) - 1)) == 0) {
                int bitMapIndex = rowIndex >> 6;
                for (int j = 0; j < length; j++) {
                    indexArray[j].addValueByIndex(bitMapIndex, valueChunkArray[j]);
                    valueChunkArray[j] = 0;
                }
            }
        }
        if (leftValueLength != 0) {
            int bitMapIndex = (int) (rowCount >> 6);
            for (int j = 0; j < length; j++) {
                indexArray[j].addValueByIndex(bitMapIndex, valueChunkArray[j]);
                valueChunkArray[j] = 0;
            }
        }
        for (int i = 0; i < length; i++) {
            indexArray[i].trim();
        }
        // Applied to every group, since all bitmaps share the same row count and partial last
        // word.
        if (leftValueLength != 0) {
            for (int i = 0; i < length; i++) {
                indexArray[i].setLastPositionValue(64 - leftValueLength);
            }
        }

        for (int i = 0; i < length; i++) {
            GroupValueIndex newIndex = indexArray[i];
            GroupIndexKey gKey = new GroupIndexKey(numberGroup[i], columnIndex, new BITableRelation[0]);
            groupIndexCache.putWeakValue(gKey, newIndex);
            GroupValueIndex a = this.applyRelations(relations, indexArray[i]);
            map_.put(new GroupIndexKey(numberGroup[i], columnIndex, relations), a);
        }

        return map_;
    }

    /**
     * Instead of scanning rows, walks the distinct values of the stored value index. Each value's
     * bitmap is ORed into every group that contains it, so values 1, 5 and 9 with a group covering
     * 1 and 5 but not 9 give the union of the first two bitmaps. Caching and relation mapping then
     * follow buildGroupedIndexes.
     */
    private Map<GroupIndexKey, GroupValueIndex> buildGroupedIndexesFromMap(final BITableRelation[] relations, final int columnIndex, final GroupInfo[] numberGroup) {
        // The value index must be current here, which createGroupedMap checks through
        // isIndexVersionValid before choosing this path.
        NumberReadGroupMap map = (NumberReadGroupMap) getCollectionGetter(getColumn()[columnIndex].createColumnKey());
        Map<GroupIndexKey, GroupValueIndex> map_ = new HashMap<>();
        final int length = numberGroup.length;
        long rowCount = getRowCount();
        int leftValueLength = (int) (rowCount % 64);
        int bitMapLength = (int) (rowCount >> 6);
        if (leftValueLength != 0) {
            bitMapLength++;
        }
        GroupValueIndex[] indexArray = IndexUtils.createEmptyIndexes(length, bitMapLength, rowCount);
        long[] valueChunkArray = new long[length];
        double numberValue = 0;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            numberValue = (Double) entry.getKey();
            GroupValueIndex gvi = (GroupValueIndex) entry.getValue();
            for (int i = 0; i < length; i++) {
                valueChunkArray[i] <<= 1;
                if (numberGroup[i].contains(numberValue)) {
                    ((SmallGroupValueIndex) indexArray[i]).ORINDEX(gvi);
                }
            }
        }
        for (int i = 0; i < length; i++) {
            GroupValueIndex newIndex = indexArray[i];
            GroupIndexKey gKey = new GroupIndexKey(numberGroup[i], columnIndex, new BITableRelation[0]);
            groupIndexCache.putWeakValue(gKey, newIndex);
            GroupValueIndex a = this.applyRelations(relations, indexArray[i]);
            map_.put(new GroupIndexKey(numberGroup[i], columnIndex, relations), a);
        }

        return map_;
    }

    /**
     * Maximum over the non-NaN values of rows set in gvi; value == value is false only for NaN.
     * The first real value seeds the result, so all-negative data is handled. With no real values,
     * the action's initial sum is returned.
     */
    @Override
    public double getMAXValue(final GroupValueIndex gvi, final int columnIndex) {
        final DoubleNIOReader numberReader = getNumberReader(columnIndex);
        CalculatorTraversalAction s = new CalculatorTraversalAction() {
            boolean first = true;

            @Override
            public void actionPerformed(int rowIndex) {
                double value = numberReader.get(rowIndex);
                if (value == value) {
                    if (first) {
                        first = false;
                        sum = value;
                    } else {
                        sum = Math.max(sum, value);
                    }
                }
            }

            @Override
            public double getCalculatorValue() {
                return sum;
            }
        };
        gvi.Traversal(s);
        return s.getCalculatorValue();
    }

    /**
     * Minimum counterpart of getMAXValue; NaN rows are skipped and the first real value seeds the
     * result.
     */
    @Override
    public double getMINValue(final GroupValueIndex gvi, final int columnIndex) {
        final DoubleNIOReader numberReader = getNumberReader(columnIndex);
        CalculatorTraversalAction s = new CalculatorTraversalAction() {
            boolean first = true;

            @Override
            public void actionPerformed(int rowIndex) {
                double value = numberReader.get(rowIndex);
                if (value == value) {
                    if (first) {
                        first = false;
                        sum = value;
                    } else {
                        sum = Math.min(sum, value);
                    }
                }
            }

            @Override
            public double getCalculatorValue() {
                return sum;
            }
        };
        gvi.Traversal(s);
        return s.getCalculatorValue();
    }

    /**
     * Adds the values of rows set in gvi, skipping NaN. With no real values, the action's starting
     * sum is returned.
     */
    @Override
    public double getSUMValue(final GroupValueIndex gvi, final int columnIndex) {
        final DoubleNIOReader numberReader = getNumberReader(columnIndex);
        CalculatorTraversalAction s = new CalculatorTraversalAction() {
            @Override
            public void actionPerformed(int rowIndex) {
                double value = numberReader.get(rowIndex);
                if (value == value) {
                    sum += value;
                }
            }

            @Override
            public double getCalculatorValue() {
                return sum;
            }
        };
        gvi.Traversal(s);
        return s.getCalculatorValue();
    }

    /**
     * Counts distinct non-null cell values through getRow and a HashSet, so Double, String and
     * Long cells compare by equals.
     */
    @Override
    public double getDistinctCountValue(final GroupValueIndex gvi, final int columnIndex) {
        final Set values = new HashSet();
        SingleRowTraversalAction s = new SingleRowTraversalAction() {
            @Override
            public void actionPerformed(int rowIndex) {
                Object value = getRow(columnIndex, rowIndex);
                if (value != null) {
                    values.add(value);
                }
            }
        };
        gvi.Traversal(s);
        return values.size();
    }

    /**
     * One bitmap per FormulaFilter in formulaFilterCache; buildFormulaIndex runs only on a miss.
     */
    @Override
    public GroupValueIndex getFormulaFilterIndex(final FormulaFilter filter) {
        return formulaFilterCache.get(filter, new ValueCreater<GroupValueIndex>() {
            @Override
            public GroupValueIndex createNewObject() {
                return buildFormulaIndex(filter);
            }
        });
    }

    /**
     * Without relations, the column's own generator builds the bitmap for the range start to end.
     * With a path, loadCollectionByRelations is called with isDate true and must return a
     * DateMapGenerator.
     */
    @Override
    public GroupValueIndex getDateRangeFilterIndex(ColumnKey key, BITableRelation[] relations, DateRange dateRange) {
        final int columnIndex = key.getColumnIndex();
        if (relations.length == 0) {
            loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, true);
            return dateMapGenerators[columnIndex].createGroupValueIndex(dateRange.getStart(), dateRange.getEnd());
        } else {
            return ((DateMapGenerator) loadCollectionByRelations(key, relations, true)).createGroupValueIndex(dateRange.getStart(), dateRange.getEnd());
        }
    }

    /**
     * Rebuilds the formula text with "=" in front and every target block written as $name, so
     * blocks a, >, 3 give "=$a>3". It records which column supplies each $name. Rows are then
     * evaluated one by one, and true results are packed 64 per word as in buildNullIndex. Names
     * with no column stay in the text but are never set.
     */
    private GroupValueIndex buildFormulaIndex(FormulaFilter filter) {
        BIFormulaCalculateTarget.Block[] formula = filter.getExpression();
        Map<String, Integer> buffer = new HashMap<>();
        StringBuffer sb = new StringBuffer("=");
        for (BIFormulaCalculateTarget.Block block : formula) {
            if (block.isTarget()) {
                String name = block.getValue();
                int columnIndex = getColumnIndex(name);
                if (columnIndex < 0) {
                    System.out.println("未找到原始列：" + name);
                } else {
                    Integer index = new Integer(columnIndex);
                    buffer.put("$" + name, index);
                }
                sb.append("$" + name);
            } else {
                sb.append(block.getValue());
            }
        }
        String expression = sb.toString();
        Calculator calculator = Calculator.createCalculator();
        long rowCount = getRowCount();
        int leftValueLength = (int) (rowCount % 64);
        int length = (int) (rowCount >> 6);
        if (leftValueLength != 0) {
            length++;
        }
        GroupValueIndex valueIndex = new SmallGroupValueIndex(length, rowCount);
        int rowIndex = 0;
        long valueChunk = 0;
        // Every row from 0 to rowCount-1 is evaluated, including rows outside allShowIndex.
        for (; rowIndex < rowCount; rowIndex++) {
            boolean value = evaluateFormulaRow(calculator, expression, buffer, rowIndex);
            valueChunk <<= 1;
            if (value) {
                valueChunk += 1;
            }

            if (((rowIndex + 1) & ((1 << 6) - 1)) == 0) {
                valueIndex.addValueByIndex(rowIndex >> 6, valueChunk);
                valueChunk = 0;
            }
        }

        if (leftValueLength != 0) {
            valueIndex.addValueByIndex((int) (rowCount >> 6), valueChunk);
            valueChunk = 0;
        }
        valueIndex.trim();
        if (leftValueLength != 0) {
            ((SmallGroupValueIndex) valueIndex).setLastPositionValue(64 - leftValueLength);
        }
        return valueIndex;
    }

    /**
     * A Boolean result is used as is; any other non-null result counts as true, and null,
     * including an evaluation error, counts as false.
     */
    private boolean evaluateFormulaRow(Calculator calculator, String expression, Map<String, Integer> buffer, int rowIndex) {
        Object value = evalueFormulaValue(calculator, expression, buffer, rowIndex);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return value != null;
    }

    /**
     * Sets each referenced column's row value in the shared calculator. Names whose value is null
     * are removed, so a value from the previous row does not linger. UtilEvalError yields null.
     */
    private Object evalueFormulaValue(Calculator calculator, String expression, Map<String, Integer> buffer, int rowIndex) {
        Iterator<Entry<String, Integer>> iterator = buffer.entrySet().iterator();
        Entry<String, Integer> entry;
        String name;
        Integer columnIndex;
        Object o;
        while (iterator.hasNext()) {
            entry = iterator.next();
            name = entry.getKey();
            columnIndex = entry.getValue();
            if (columnIndex != null) {
                o = getRowValue(columnIndex, rowIndex);
                if (o != null) {
                    calculator.set(name, o);
                } else {
                    calculator.remove(name);
                }
            }
        }

        try {
            return calculator.eval(expression);
        } catch (UtilEvalError e) {
        }
        return null;
    }

    /**
     * True when the column has as many distinct groups as the table has rows. A field not in this
     * table gives false.
     */
    @Override
    public boolean isDistinctColumn(BITableField field) {
        int columnIndex = this.getColumnIndex(field.getFieldName());
        if (columnIndex == -1) {
            return false;
        }
        return getCollectionGetter(new ColumnIndexKey(columnIndex)).size() == getRowCount();
    }

    /**
     * Per-column maximum over allShowIndex, computed once on first request and kept across
     * release().
     */
    private Map<Integer, Double> maxValueCache = new HashMap<>();

    private Map<Integer, Double> minValueCache = new HashMap<>();

    /**
     * The first call per column traverses all visible rows; later calls read the cached value.
     */
    @Override
    public double getMaxValue(ColumnKey key) {
        int columnIndex = key.getColumnIndex();
        if (maxValueCache.get(columnIndex) == null) {
            double max = getMAXValue(allShowIndex, columnIndex);
            maxValueCache.put(columnIndex, max);
        }
        return maxValueCache.get(columnIndex);
    }

    @Override
    public double getMinValue(ColumnKey key) {
        int columnIndex = key.getColumnIndex();
        if (minValueCache.get(columnIndex) == null) {
            double min = getMINValue(allShowIndex, columnIndex);
            minValueCache.put(columnIndex, min);
        }
        return minValueCache.get(columnIndex);
    }

    /**
     * Loads the date readers first, then returns the DateIndexReader's maximum.
     */
    @Override
    public long getMaxDate(ColumnKey key) {
        int columnIndex = key.getColumnIndex();
        loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, true);
        return dateValueReaders[columnIndex].getMaxValue();
    }

    @Override
    public long getMinDate(ColumnKey key) {
        int columnIndex = key.getColumnIndex();
        loadColumnReaders(this.getColumn()[columnIndex], columnIndex, 0, true);
        return dateValueReaders[columnIndex].getMinValue();
    }

    /**
     * Other tables are resolved through the CubeQueryEngine singleton; subclasses can return a
     * different provider.
     */
    protected TableIndexProvider getTableIndexSource() {
        return CubeQueryEngine.getInstance();
    }

    /**
     * Writes every column's group count to group_length.fcube in column order; loadGroupCount
     * reads the file back.
     */
    private void writeGroupLengths() {
        List list = new ArrayList<>();
        int len = getGroupCount().length;
        for (int i = 0; i < len; i++) {
            list.add(getGroupCount()[i]);
        }
        CubeFileWriter.writeValueListToFile(list, new File(this.tablePath, "group_length" + ".fcube"));
    }

    private transient String cachedDbTableDir;
    private transient String cachedTableDir;
    /**
     * index.row holds one relation bitmap per row of this table, while the index.index files hold
     * one per group of a column.
     */
    public static final String ROW_INDEX_FILE = "index" + ".row";
    public static final String INDEX_INDEX_FILE = "index" + ".index";
    protected String tablePath;
    private DoubleNIOReader[] groupNumberReaders;
    private StringIndexReader[] primaryValueReaders;
    private SortNIOReadStringList[] groupStringLists;
    private SortNIOReadDoubleList[] groupDoubleLists;
    private SortNIOReadLongList[] groupLongLists;

    private DateMapGenerator[] dateMapGenerators;
    private DateIndexReader[] dateValueReaders;

    /**
     * Bitmaps keyed by group info, column and relation path. Unmapped results are also stored
     * through putWeakValue and read back through getWeakHashMapValue.
     */
    private LRUWithKHashMap<GroupIndexKey, GroupValueIndex> groupIndexCache = new LRUWithKHashMap<>(CACHE_SIZE);

    private LRUWithKHashMap<FormulaFilter, GroupValueIndex> formulaFilterCache = new LRUWithKHashMap<>(CACHE_SIZE);
    /**
     * Capacity passed to the LRU caches; collectionCache gets half of it, 8 entries.
     */
    private static final int CACHE_SIZE = 16;
    /**
     * Column index to that column's group index reader, shared by the wrappers that
     * getCollectionGetter returns.
     */
    private LRUWithKHashMap<Integer, Object> collectionCache = new LRUWithKHashMap<>(CACHE_SIZE / 2);

    /**
     * Relation row cubes and linked collections, keyed by strings built from the temp link
     * directory.
     */
    private LRUWithKHashMap<String, Object> valueCache = new LRUWithKHashMap<>(CACHE_SIZE);
    /**
     * Lazily filled by getGroupLengths: one row of five date-type group counts per column.
     */
    private int[][] groupLengths;

    /**
     * Mutable holder, so the anonymous traversal action in buildNullIndex can update the 64-bit
     * word it is packing.
     */
    private class BitAccumulator {//值传递用
        private long value;
    }

    private class IntHolder {
        private int value;
    }

    private static final long serialVersionUID = -3167787999944421678L;
}
