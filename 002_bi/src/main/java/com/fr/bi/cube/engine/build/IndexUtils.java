/*
 * Builds and merges the cube engine's per-value row indexes, and adds helpers for paths, dates,
 * files, memory, the relation graph and change counting, all as static methods with no instance
 * state. The index builders scan a column row by row and choose a bitmap or a row-list layout from
 * the group count and the average rows per group. They write or return one index per distinct
 * value, numbered in sorted value order. Relation search walks the import relations exposed by
 * BIConnectionManager depth first to list table-to-table paths. The shared mutable state is the
 * two static thread pools and the PageCursor objects, which coordinate merge paging across threads
 * through wait and notifyAll.
 */
package com.fr.bi.cube.engine.build;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.aconfig.BITableFieldRelation;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.BITableRelationKey;
import com.fr.bi.aconfig.BITableTranslater;
import com.fr.bi.aconfig.fieldrelation.BIAddedColumns;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.reader.GroupValueIndexReader;
import com.fr.bi.cube.engine.reader.StringIndexReader;
import com.fr.bi.cube.engine.writer.ArrayIndexWriter;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.build.CubeTableReader;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.build.TableIndexProvider;
import com.fr.bi.cube.engine.index.build.ValueListFile;
import com.fr.bi.cube.engine.index.build.ValueListFiles;
import com.fr.bi.cube.engine.index.BrokenTraversalAction;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.IDGroupValueIndex;
import com.fr.bi.cube.engine.index.IntList;
import com.fr.bi.cube.engine.index.LargeGroupValueIndex;
import com.fr.bi.cube.engine.index.SingleRowTraversalAction;
import com.fr.bi.cube.engine.index.SmallGroupValueIndex;
import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.index.TraversalAction;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.report.detail.ConnectionRowGetter;
import com.fr.bi.cube.engine.report.detail.DetailExecutor;
import com.fr.bi.cube.engine.result.CrossHeader;
import com.fr.bi.cube.engine.result.CrossNode;
import com.fr.bi.cube.engine.result.DiskBaseRootNode;
import com.fr.bi.cube.engine.result.NewCrossRoot;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.GroupKey;
import com.fr.bi.cube.engine.store.MergePageProvider;
import com.fr.bi.cube.engine.store.PageProvider;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.db.BITable;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.report.data.BINameTargetAndDimension;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.FilterValue;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BIChartDefine;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.page.PagePainterProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * 功能类与数据无关
 */
public class IndexUtils {

    /**
     * Bounded pool whose size comes from BIConstant.THREADPOOLSIZE; it is static, so every caller
     * of invokeAllFixed shares the same worker threads and waits behind other callers' tasks.
     */
    private static final ExecutorService FIXED_POOL = Executors.newFixedThreadPool(BIConstant.THREADPOOLSIZE);
    /**
     * Unbounded pool that creates threads as needed, so invokeAllCached runs all submitted tasks
     * at once whatever their number.
     */
    private static final ExecutorService CACHED_POOL = Executors.newCachedThreadPool();

    /**
     * Returns true when both are null, or when both are non-null and equal ignoring case; a single
     * null gives false.
     */
    public static boolean equalsIgnoreCaseNullable(String s1, String s2) {
        return s1 != null && s2 != null ? s1.equalsIgnoreCase(s2) : s1 == null && s2 == null;
    }

    /**
     * Blocks until every task in the collection has finished and returns their Futures in
     * iteration order; the collection must hold Callable objects.
     */
    public static List invokeAllCached(Collection collection) throws InterruptedException {
        return CACHED_POOL.invokeAll(collection);
    }

    public static List invokeAllFixed(Collection collection) throws InterruptedException {
        return FIXED_POOL.invokeAll(collection);
    }

    /**
     * 释放mappedByteBuffer的内存
     * @param buffer
     */
    public static void unmapBuffer(final MappedByteBuffer buffer) {
        // Reflectively reads the singleton in the theUnsafe field and asks it to run the buffer's
        // cleaner, which releases the mapping now instead of at garbage collection; the buffer
        // must not be touched afterwards. Reflection failures are logged, not thrown, and the
        // buffer then stays mapped.
        AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                try {
                    java.lang.reflect.Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                    unsafeField.setAccessible(true);
                    ((sun.misc.Unsafe) unsafeField.get(null)).invokeCleaner(buffer);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                return null;
            }
        });
    }

    /**
     * Null buffers are ignored. force writes pending changes back to the file first, because once
     * the buffer is unmapped its contents can no longer be flushed.
     */
    public static void forceAndUnmap(MappedByteBuffer buffer) {
        if (buffer != null) {
            buffer.force();
            unmapBuffer(buffer);
        }
    }

    /**
     * Returns true if the table key matches any table in any non-null pack, or the login user's
     * table key. Matching compares the hash code of a BITableKey rebuilt from the connection name
     * plus each table's schema, name and dblink; equals is not used.
     */
    public static boolean containsTableKey(BITableKey table, BIBusiPack[] packs, BILoginUserInfo loginuser) {
        if (packs == null) {
            return false;
        }
        BIBusiPack[] allPacks = packs;
        int packCount = packs.length;

        for (int p = 0; p < packCount; ++p) {
            BIBusiPack pack = allPacks[p];
            if (pack != null) {
                // Each entry maps a connection name to the business tables stored under it.
                Iterator connectionIterator = pack.getConnectionIterator();

                while (connectionIterator.hasNext()) {
                    java.util.Map.Entry entry = (java.util.Map.Entry) connectionIterator.next();
                    String connectionName = (String) entry.getKey();
                    BIBusiTable[] tablesInConnection = (BIBusiTable[]) entry.getValue();
                    int length = tablesInConnection.length;

                    for (int j = 0; j < length; ++j) {
                        String name = tablesInConnection[j].getName();
                        String schema = tablesInConnection[j].getSchema();
                        String dblink = tablesInConnection[j].getDBLink();
                        if (table.hashCode() == (new BITableKey(connectionName, schema, name, dblink)).hashCode()) {
                            return true;
                        }
                    }
                }
            }
        }

        // Checked only after no pack table matched; a null user, or a user without a table key,
        // adds nothing.
        if (loginuser != null) {
            if (loginuser.getTableKey() != null) {
                if (table.hashCode() == loginuser.getTableKey().hashCode()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shrinks the caller's list in place until one key remains and returns it, so the list passed
     * in is left with a single element. Each round asks whether a relation path leads from element
     * 0 to element 1, or whether the two hash alike; if so element 0 is dropped, otherwise element
     * 1. Example: for [A, B, C], if A reaches B the list becomes [B, C], and if B does not reach C
     * it becomes [B]. Empty input gives null.
     */
    public static BITableKey findCommonTableKey(ArrayList<BITableKey> tableList) {
        if (tableList.isEmpty()) {
            return null;
        } else {
            while (tableList.size() != 1) {
                BITableRelation[][] relationPaths = findRelationPathsBetween(tableList.get(1), tableList.get(0));
                if (relationPaths != null) {
                    tableList.remove(0);
                } else {
                    tableList.remove(1);
                }
            }

            return tableList.get(0);
        }
    }

    /**
     * Number of blocks of 2^bits rows needed for rowCount rows, rounded up, with at least one
     * block. Example: 1000 rows with bits 6 give (999 >> 6) + 1 = 16; 64 rows give 1; 0 rows also
     * give 1.
     */
    public static int countBlocks(long rowCount, int bits) {
        return (int) (rowCount == 0L ? 1L : (rowCount - 1L >> bits) + 1L);
    }


    /**
     * 取出值列表文件中的值
     */
    public static List<String> readValueList(File file) {
        // A missing or unreadable file, or a file without a value list, yields a new empty list
        // rather than null.
        ValueListFile vlf = ValueListFile.readFromFile(file);
        if (vlf != null) {
            List vs = vlf.getValueList();
            return vs != null ? vs : new ArrayList<String>();
        }
        return new ArrayList<String>();
    }

    /**
     * 合并两个ColumnKey列表
     */
    public static ColumnKey[] mergeColumnKeys(ColumnKey[] l, ColumnKey[] r) {
        // Always returns a new array, so callers may change it. The same non-null array passed
        // twice gives a clone. A null or empty side gives a clone of the other side, or an empty
        // array when both are absent.
        if (l == r && l != null) {
            return l.clone();
        }
        if (l == null || l.length == 0) {
            if (r == null) {
                return new ColumnKey[0];
            }
            return r.clone();
        } else if (r == null || r.length == 0) {
            return l.clone();
        }

        // Keeps every entry of l in order, including any duplicates within l, then appends the
        // entries of r not already present by equals; the contains check makes this quadratic in
        // the total length.
        List<ColumnKey> lr = new ArrayList<ColumnKey>();
        for (ColumnKey columnKey : l) {
            lr.add(columnKey);
        }
        for (ColumnKey columnKey : r) {
            if (!lr.contains(columnKey)) {
                lr.add(columnKey);
            }
        }
        return lr.toArray(new ColumnKey[lr.size()]);
    }

    /**
     * 合并两个IntList
     */
    public static IntList mergeIntLists(IntList l, IntList r) {
        // Returns a clone when both arguments are the same list, or when one side is null or
        // empty. Null comes back only when l is null or empty and r is null. A
        // CloneNotSupportedException is printed, and execution falls through to the merge below.
        try {
            if (l == r && l != null) {
                return (IntList) l.clone();
            }
            if (l == null || l.size() == 0) {
                if (r == null) {
                    return null;
                }
                return (IntList) r.clone();
            } else if (r == null || r.size() == 0) {
                return (IntList) l.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        IntList lr = null;
        try {
            lr = (IntList) l.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Appends each value of r that the copy of l does not hold yet, so the result is l's
        // values followed by new values from r in their order.
        int len = r.size();
        for (int i = 0; i < len; i++) {
            int temp = r.get(i);
            if (!lr.contain(temp)) {
                lr.add(temp);
            }
        }

        return lr;
    }

    /**
     * When r is null or empty, the same array l is returned, not a copy. Otherwise l must be
     * non-null; its entries keep their order and duplicates. Each value of r is appended only if
     * the growing list lacks it, which also drops repeats within r.
     */
    public static String[] mergeStringArrays(String[] l, String[] r) {
        if (ArrayUtils.isEmpty(r)) {
            return l;
        }
        List<String> lr = new ArrayList<String>(l.length);
        for (String str : l) {
            lr.add(str);
        }
        int len = r.length;
        for (int i = 0; i < len; i++) {
            if (!lr.contains(r[i])) {
                lr.add(r[i]);
            }
        }
        return lr.toArray(new String[0]);
    }


    /**
     * 为分组值在key中的字段建立索引,字段为每种值建立一个索引写入流中(利用Map)
     */
    private static void writeMappedIndexes(ArrayIndexWriter writer, TreeMap<String, IntList> valueMap, Map groupMap, StringIndexReader colReader, long rowCount, boolean erratum) {
        // Pass one translates each row's raw value through groupMap to a group name and appends
        // the row number to that group's list in valueMap. Rows whose value is null, or absent
        // from groupMap, belong to no group. Every group name that groupMap yields must already be
        // a key of valueMap.
        String value;
        for (int row = 0; row < rowCount; row++) {
            value = colReader.get(row);
            if (value != null) {
                value = (String) groupMap.get(value);
                if (value != null) {
                    valueMap.get(value).add(row);
                }
            }
        }
        //第二 为所有位置创建索引,并将byte数组写入到writer中
        java.util.Map.Entry<String, IntList> entry;
        // Pass two writes one index per group, with writer slot i following valueMap's sorted key
        // order, the same numbering writeSmallMappedIndexes uses. erratum selects an
        // IDGroupValueIndex built from the raw row ids, which the caller picks when groups average
        // fewer than three rows; otherwise a LargeGroupValueIndex is built from the same row
        // array.
        int i = 0;
        if (erratum) {
            IDGroupValueIndex index;
            for (Iterator<Map.Entry<String, IntList>> it = valueMap.entrySet().iterator(); it.hasNext(); i++) {
                entry = it.next();
                IntList r = entry.getValue();
                index = new IDGroupValueIndex(r.toArray(), rowCount);
                writer.add(i, index.getBytes());
            }
        } else {
            for (Iterator<Map.Entry<String, IntList>> it = valueMap.entrySet().iterator(); it.hasNext(); i++) {
                entry = it.next();
                IntList r = entry.getValue();
                int[] rowIndexArray = r.toArray();
                LargeGroupValueIndex lgvi = LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, rowIndexArray);
                writer.add(i, lgvi.getBytes());
            }
        }
        groupMap = null;
    }

    /**
     * 为字段建立索引,字段为每种值建立一个索引写入流中(分批查找值的位置)
     */
    private static void writeBatchedStringIndexes(ArrayIndexWriter writer, SortNIOReadStringList valuesList, StringIndexReader colReader, long rowCount, boolean erratum) {
        // lis[v] collects the row numbers whose value sits at position v of the sorted value list.
        int gvisSize = valuesList.size();
        IntList[] lis = new IntList[gvisSize];
        int indexLength = 0;
        // Rows are resolved in batches of up to BATCH_SIZE non-null values, so the sorted list is
        // searched once per batch rather than once per row.
        int batchSize = getBatchSize();
        int[] indexs = new int[batchSize];
        List<String> batchlm = new ArrayList<String>(indexs.length);
        String value;
        IntList list;
        //用于值查找的临时变量
        for (int i = 0; i < rowCount; i++) {
            value = colReader.get(i);
            if (value != null) {
                indexs[indexLength] = i;
                batchlm.add(value);
                indexLength++;
            }
            // Flushes when the buffer is full or the last row has been read, so a final partial
            // batch is still resolved; if that batch is empty, indexOf gets an empty array and
            // nothing is appended.
            if ((indexLength >= indexs.length) || i + 1 >= rowCount) {
                // retList[m] is the position in valuesList of batchlm's m-th value, and indexs[m]
                // is the row that value came from.
                int[] retList = valuesList.indexOf(batchlm.toArray(new String[batchlm.size()]));
                for (int m = 0; m < indexLength; m++) {
                    int pos = indexs[m];
                    int v = retList[m];
                    if (lis[v] == null) {
                        lis[v] = new IntList(1);
                    }
                    lis[v].add(pos);
                }
                indexLength = 0;
                batchlm.clear();
            }
        }
        // Slot i receives the index for the i-th sorted value, with erratum choosing the row-id
        // form as in writeMappedIndexes. Every listed value must occur in at least one row,
        // because lis[i] is read without a null check.
        if (erratum) {
            for (int i = 0; i < gvisSize; i++) {
                list = lis[i];
                IDGroupValueIndex index = new IDGroupValueIndex(list.toArray(), rowCount);
                writer.add(i, index.getBytes());
            }
        } else {
            for (int i = 0; i < gvisSize; i++) {
                writer.add(i, LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, lis[i].toArray()).getBytes());
            }
        }

        valuesList = null;
    }

    // 每批查找的值个数
    private static int getBatchSize() {
        return BATCH_SIZE;
    }

    /**
     * 为字段建立索引,字段为每种值建立一个索引写入流中(分批查找值的位置)
     */
    private static void writeBatchedDoubleIndexes(ArrayIndexWriter writer, SortNIOReadDoubleList valuesList, DoubleNIOReader colReader, long rowCount, boolean erratum) {
        // Same batching scheme as writeBatchedStringIndexes, applied to a numeric column: NaN
        // marks a row with no value, and that row is left out of every group.
        int gvisSize = valuesList.size();
        IntList[] lis = new IntList[gvisSize];
        int indexLength = 0;
        int batchSize = getBatchSize();
        int[] indexs = new int[batchSize];
        List<Double> batchlm = new ArrayList<Double>(indexs.length);
        double value;
        IntList list;
        //第一 为分组值在key中的字段建立索引,并将byte数组写入到writer中
        for (int i = 0; i < rowCount; i++) {
            // The reader returns a boxed number that is unboxed here; a NaN reading is skipped
            // just as a null string is.
            value = colReader.get(i).doubleValue();
            if (!Double.isNaN(value)) {
                indexs[indexLength] = i;
                batchlm.add(value);
                indexLength++;
            }
            if ((indexLength >= indexs.length) || i + 1 >= rowCount) {
                Double[] newValues = batchlm.toArray(new Double[batchlm.size()]);
                int[] retList = valuesList.indexOf(newValues);
                for (int m = 0; m < indexLength; m++) {
                    int pos = indexs[m];
                    int v = retList[m];
                    if (lis[v] == null) {
                        lis[v] = new IntList(1);
                    }
                    lis[v].add(pos);
                }
                indexLength = 0;
                batchlm.clear();
            }
        }
        if (erratum) {
            for (int i = 0; i < gvisSize; i++) {
                list = lis[i];
                IDGroupValueIndex index = new IDGroupValueIndex(list.toArray(), rowCount);
                writer.add(i, index.getBytes());
            }
        } else {
            for (int i = 0; i < gvisSize; i++) {
                writer.add(i, LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, lis[i].toArray()).getBytes());
            }
        }

        valuesList = null;
    }

    /**
     * 根据Int数组建立索引(写入的历史值较多时使用)
     */
    private static GroupValueIndex[] buildIndexesByIntKeys(int groupSize, IntLongLookup gruopColReader, long rowCount) {
        // Groups rows by the group number the lookup returns, with -1 marking a row in no group.
        // The TreeMap keeps groups in ascending order. This layout stores row numbers rather than
        // one bit per row for every group, which suits many sparse groups.
        Map<Integer, IntList> treeMap = new TreeMap<Integer, IntList>();
        int groupIndex;
        for (int i = 0; i < rowCount; i++) {
            groupIndex = gruopColReader.get(i);
            if (groupIndex != -1) {
                Integer group = new Integer(groupIndex);
                IntList list = null;
                if (treeMap.containsKey(group)) {
                    list = treeMap.get(group);
                } else {
                    list = new IntList(1);
                    treeMap.put(group, list);
                }
                list.add(i);
            }
        }
        // Builds one LargeGroupValueIndex for each group number from 0 to groupSize - 1; a group
        // number with no rows leaves its slot null and logs an error.
        LargeGroupValueIndex[] indexes = new LargeGroupValueIndex[groupSize];
        for (int i = 0; i < groupSize; i++) {
            int[] elementArray = null;
            IntList list = treeMap.get(new Integer(i));
            if (list != null) {
                elementArray = list.toArray();
                indexes[i] = LargeGroupValueIndex.createLargeGroupValueIndex(rowCount, elementArray);
            } else {
                FRContext.getLogger().error("error: file is reading by mutithread!! single case error");
            }
        }
        return indexes;
    }


    /**
     * 为分组值在key中的字段建立索引,字段为每种值建立一个索引写入流中(利用Map)
     */
    private static void writeSmallMappedIndexes(ArrayIndexWriter writer, TreeMap<String, IntList> valueMap, Map groupMap, StringIndexReader colReader, long rowCount) {
        //第一 为分组值在key中的字段建立索引,并将byte数组写入到writer中
        //为所有位置创建索引,并将byte数组写入到writer中
        TreeMap<String, Integer> groupIndexMap = new TreeMap<String, Integer>();
        // Numbers each group by its place among valueMap's sorted keys, so bitmap j and writer
        // slot j match the numbering of writeMappedIndexes. valueMap's row lists are not filled on
        // this path.
        int index = 0;
        for (Iterator<String> it = valueMap.keySet().iterator(); it.hasNext();) {
            String group = it.next();
            groupIndexMap.put(group, index++);
        }
        int size = groupIndexMap.size();
        // Bitmap length in 64-bit words, rounded up. Example: 130 rows give rMod 2 and len 2 + 1 =
        // 3 words, the last word holding only two rows.
        int rMod = (int) (rowCount % BITS_PER_WORD);
        int len = (int) (rowCount >> WORD_SHIFT);
        if (rMod != 0) {
            len++;
        }
        GroupValueIndex[] indexes = createEmptyIndexes(size, len, rowCount);

        String value;
        //用于值查找的临时变量
        long numkey[] = new long[size];
        // For each row, every group's pending word is shifted left one bit, and the lowest bit is
        // set for the row's own group. Within a word, the earliest row therefore ends up in the
        // most significant bit. The cost is a pass over all groups per row, which is why this
        // layout only serves group counts below the large-index limits.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < size; j++) {
                numkey[j] <<= 1;
            }
            value = colReader.get(i);
            if (value != null) {
                value = (String) groupMap.get(value);
                if (value != null) {
                    numkey[groupIndexMap.get(value)] += 1;
                }
            }
            // (i + 1) & 63 is zero after every 64th row, when the full word goes to position i >>
            // 6 and the accumulators reset. Example: rows 0 to 63 flush at i = 63 into word 0, and
            // rows 64 to 127 flush at i = 127 into word 1.
            if (((i + 1) & WORD_MASK) == 0) {
                int position = (i >> WORD_SHIFT);
                for (int j = 0; j < size; j++) {
                    indexes[j].addValueByIndex(position, numkey[j]);
                    numkey[j] = 0;
                }
            }
        }
        // The loop never flushes a trailing partial word, so it is stored here at index rowCount
        // >> 6, with its rMod bits in the low end. For 130 rows, the last two rows land in word 2.
        if (rMod != 0) {
            index = (int) (rowCount >> WORD_SHIFT);
            for (int j = 0; j < size; j++) {
                indexes[j].addValueByIndex(index, numkey[j]);
                numkey[j] = 0;
            }
        }
        for (int i = 0; i < size; i++) {
            indexes[i].trim();
        }
        // setLastPositionValue receives the number of bit positions in the last word that hold no
        // row: 64 - 2 = 62 for 130 rows.
        if (rMod != 0) {
            for (int i = 0; i < size; i++) {
                indexes[i].setLastPositionValue(BITS_PER_WORD - rMod);
            }
        }
        for (int i = 0; i < size; i++) {
            writer.add(i, indexes[i].getBytes());
        }
    }

    /**
     * 为字段建立索引,字段为每种值建立一个索引写入流中
     */
    private static void writeStringIndexes(ArrayIndexWriter writer, SortNIOReadStringList valuesList, StringIndexReader colReader, long rowCount) {
        // Same word-packing scheme as writeSmallMappedIndexes, except that each non-null value's
        // group is its position in the sorted value list, found with one indexOf call per row.
        int size = valuesList.size();
        int rMod = (int) (rowCount % BITS_PER_WORD);
        int len = (int) (rowCount >> WORD_SHIFT);
        if (rMod != 0) {
            len++;
        }
        GroupValueIndex[] indexes = createEmptyIndexes(size, len, rowCount);
        String value;
        int groupIndex;
        //用于值查找的临时变量
        long numkey[] = new long[size];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < size; j++) {
                numkey[j] <<= 1;
            }
            value = colReader.get(i);
            if (value != null) {
                groupIndex = valuesList.indexOf(new String[]{value})[0];
                numkey[groupIndex] += 1;
            }
            if (((i + 1) & WORD_MASK) == 0) {
                int position = (i >> WORD_SHIFT);
                for (int j = 0; j < size; j++) {
                    indexes[j].addValueByIndex(position, numkey[j]);
                    numkey[j] = 0;
                }
            }

        }
        if (rMod != 0) {
            int index = (int) (rowCount >> WORD_SHIFT);
            for (int j = 0; j < size; j++) {
                indexes[j].addValueByIndex(index, numkey[j]);
                numkey[j] = 0;
            }
        }
        for (int i = 0; i < size; i++) {
            indexes[i].trim();
        }
        if (rMod != 0) {
            for (int i = 0; i < size; i++) {
                indexes[i].setLastPositionValue(BITS_PER_WORD - rMod);
            }
        }
        for (int i = 0; i < size; i++) {
            writer.add(i, indexes[i].getBytes());
        }
    }

    /**
     * 为字段建立索引,字段为每种值建立一个索引写入流中
     */
    private static void writeDoubleIndexes(ArrayIndexWriter writer, SortNIOReadDoubleList valueList, DoubleNIOReader colReader, long rowCount) {
        // Numeric counterpart of writeStringIndexes. A NaN reading sets no bit for any group, and
        // every other value's group is its position in the sorted value list.
        int size = valueList.size();
        int rMod = (int) (rowCount % BITS_PER_WORD);
        int len = (int) (rowCount >> WORD_SHIFT);
        if (rMod != 0) {
            len++;
        }
        GroupValueIndex[] indexes = createEmptyIndexes(size, len, rowCount);

        double value;
        int index;
        //用于值查找的临时变量
        long numkey[] = new long[size];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < size; j++) {
                numkey[j] <<= 1;
            }
            value = colReader.get(i).doubleValue();
            if (!Double.isNaN(value)) {
                index = valueList.indexOf(new Double[]{value})[0];
                numkey[index] += 1;
            }
            if (((i + 1) & WORD_MASK) == 0) {
                int position = (i >> WORD_SHIFT);
                for (int j = 0; j < size; j++) {
                    indexes[j].addValueByIndex(position, numkey[j]);
                    numkey[j] = 0;
                }
            }
        }
        if (rMod != 0) {
            index = (int) (rowCount >> WORD_SHIFT);
            for (int j = 0; j < size; j++) {
                indexes[j].addValueByIndex(index, numkey[j]);
                numkey[j] = 0;
            }
        }
        for (int i = 0; i < size; i++) {
            indexes[i].trim();
        }
        if (rMod != 0) {
            for (int i = 0; i < size; i++) {
                indexes[i].setLastPositionValue(BITS_PER_WORD - rMod);
            }
        }
        for (int i = 0; i < size; i++) {
            writer.add(i, indexes[i].getBytes());
        }
    }

    /**
     * 生成所有组
     */
    private static GroupValueIndex[] buildIndexesByArray(int groupSize, IntLongLookup gruopColReader, long rowCount) {
        // Same bit packing as the index writers, but each row's group comes straight from the
        // lookup, with -1 meaning no group, and the finished indexes are returned instead of
        // written. Group numbers must lie between 0 and groupSize - 1.
        int rMod = (int) (rowCount % BITS_PER_WORD);
        int len = (int) (rowCount >> WORD_SHIFT);
        if (rMod != 0) {
            len++;
        }

        GroupValueIndex[] indexes = createEmptyIndexes(groupSize, len, rowCount);
        //为所有位置创建索引
        long[] numkey = new long[groupSize];
        //用于值查找的临时变量
        int groupIndex;
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < groupSize; j++) {
                numkey[j] <<= 1;
            }
            groupIndex = gruopColReader.get(i);
            if (groupIndex != -1) {
                numkey[groupIndex] += 1;
            }
            if (((i + 1) & WORD_MASK) == 0) {
                int position = (i >> WORD_SHIFT);
                for (int j = 0; j < groupSize; j++) {
                    indexes[j].addValueByIndex(position, numkey[j]);
                    numkey[j] = 0;
                }
            }
        }
        if (rMod != 0) {
            int index = (int) (rowCount >> WORD_SHIFT);
            for (int j = 0; j < groupSize; j++) {
                indexes[j].addValueByIndex(index, numkey[j]);
                numkey[j] = 0;
            }
        }

        for (int i = 0; i < groupSize; i++) {
            indexes[i].trim();
        }
        if (rMod != 0) {
            for (int i = 0; i < groupSize; i++) {
                indexes[i].setLastPositionValue(BITS_PER_WORD - rMod);
            }
        }
        return indexes;
    }


    /**
     * Chooses the row-list layout for more than 500 groups averaging under 10 rows each, or for
     * more than 1000 groups at any density. Example: 600 groups over 5,000 rows average 8 and take
     * the row-list path; 600 groups over 60,000 rows average 100 and use bitmaps; 1,200 groups
     * always take the row-list path.
     */
    private static boolean isLargeIndexNeeded(int groupSize, long average) {
        return (groupSize > SMALL_GROUP_LIMIT && average < 10L) || groupSize > LARGE_BATCH_SIZE;
    }


    /**
     * 为分组字段建立索引
     */
    public static GroupValueIndex[] buildGroupIndexes(int groupSize, IntLongLookup gruopColReader, long rowCount) {
        // groupSize must be above zero because it divides rowCount; integer division truncates the
        // average.
        long average = rowCount / groupSize;
        if (isLargeIndexNeeded(groupSize, average)) {
            return buildIndexesByIntKeys(groupSize, gruopColReader, rowCount);
        } else {
            return buildIndexesByArray(groupSize, gruopColReader, rowCount);
        }
    }


    /**
     * 自动判定创建分组索引的方式(double)
     * gvisSize为组的个数
     */
    public static void writeDoubleIndexesAuto(ArrayIndexWriter writer, SortNIOReadDoubleList valuesList, DoubleNIOReader colReader, long rowCount) {
        // With no distinct values nothing is written. Otherwise the same rule as buildGroupIndexes
        // picks the layout, and on the row-list path an average below three rows per value selects
        // the row-id index. Example: 2,000 values over 5,000 rows average 2, so IDGroupValueIndex
        // is used.
        int gvisSize = valuesList.size();
        if (gvisSize == 0) {
            return;
        }
        int ave = (int) (rowCount / gvisSize);
        if (isLargeIndexNeeded(gvisSize, ave)) {
            writeBatchedDoubleIndexes(writer, valuesList, colReader, rowCount, ave < SMALL_RANK_LIMIT);
        } else {
            writeDoubleIndexes(writer, valuesList, colReader, rowCount);
        }
    }

    /**
     * 自动判定创建分组索引的方式(String)
     * gvisSize为组的个数
     */
    public static void writeStringIndexesAuto(ArrayIndexWriter writer, SortNIOReadStringList valuesList, StringIndexReader colReader, long rowCount) {
        // Same choice as writeDoubleIndexesAuto, applied to a string column.
        int gvisSize = valuesList.size();
        if (gvisSize == 0) {
            return;
        }
        int ave = (int) (rowCount / gvisSize);
        if (isLargeIndexNeeded(gvisSize, ave)) {
            writeBatchedStringIndexes(writer, valuesList, colReader, rowCount, ave < SMALL_RANK_LIMIT);
        } else {
            writeStringIndexes(writer, valuesList, colReader, rowCount);
        }
    }

    /**
     * 自动判定分组方法创建索引(分组字段多于分组过后字段, 一对多关联)
     */
    public static void writeGroupIndexesAuto(ArrayIndexWriter writer, TreeMap<String, IntList> valueMap, BIFieldGroupRelation relation, StringIndexReader colReader, long rowCount) {
        // The groups come from valueMap, while relation.createValueKeyMap supplies the map from
        // raw values to group names; it is called once, on whichever branch runs.
        int groupSize = valueMap.size();
        if (groupSize == 0) {
            return;
        }
        int ave = (int) (rowCount / groupSize);
        if (isLargeIndexNeeded(groupSize, ave)) {
            writeMappedIndexes(writer, valueMap, relation.createValueKeyMap(), colReader, rowCount, ave < SMALL_RANK_LIMIT);
        } else {
            writeSmallMappedIndexes(writer, valueMap, relation.createValueKeyMap(), colReader, rowCount);
        }
    }


    /**
     * 创建空的二级索引
     */
    public static GroupValueIndex[] createEmptyIndexes(int groupSize, int len, long rowCount) {
        // Each group gets its own SmallGroupValueIndex of len words covering rowCount rows; the
        // bitmap writers then fill these word by word.
        GroupValueIndex[] indexes = new GroupValueIndex[groupSize];
        for (int i = 0; i < groupSize; i++) {
            indexes[i] = new SmallGroupValueIndex(len, rowCount);
        }
        return indexes;
    }

    /**
     * 将值和值对应值索引号的Map写入到文件中
     *
     * @throws Exception
     */
    public static void writeValueMap(File file, Map vmap) throws Exception {
        // Creates the file if it is missing before handing it and the map to ValueListFiles; an
        // IOException from creating it propagates.
        if (!file.exists()) {
            file.createNewFile();
        }
        ValueListFiles.writeValueListToFile(vmap, file);
    }

    /**
     * Bitmap word size in bits. WORD_SHIFT and WORD_MASK below must stay consistent with it, since
     * 1 << 6 is 64 and 63 is 64 - 1.
     */
    private static final int BITS_PER_WORD = 64;
    private static final int WORD_SHIFT = 6;
    private static final int PROGRESS_INTERVAL = 10000;
    /**
     * Average rows per group below which the row-list writers switch to the row-id index form.
     */
    private static final int SMALL_RANK_LIMIT = 3;
    private static final int DAYS_PER_WEEK = 7;
    /**
     * Number of cached indexes of one kind that the OR traversals collect before merging them into
     * one.
     */
    private static final int MERGE_BATCH_THRESHOLD = 100;
    /**
     * Together with LARGE_BATCH_SIZE, the group-count thresholds used by isLargeIndexNeeded.
     */
    private static final int SMALL_GROUP_LIMIT = 500;
    /**
     * Number of values resolved per sorted-list lookup in the batched writers.
     */
    private static final int BATCH_SIZE = 1000;
    private static final int DEFAULT_STEP = 1;
    private static final int WORD_MASK = 63;
    private static final int DEFAULT_CAPACITY = 20;
    /**
     * Count of selected rows above which the OR helpers switch to ORing each row directly into one
     * bitmap.
     */
    private static final int LARGE_INDEX_THRESHOLD = 1024;
    private static final int LARGE_BATCH_SIZE = 1000;
    /**
     * Window size for copyFile's memory mappings, 16 MiB.
     */
    private static long MAP_CHUNK_SIZE = 1024 * 1024 * 16L;
    private static int DEFAULT_BIT_WIDTH = 32;

    /**
     * 通过行号集合确定范围，取排序表达式字段的值，创建二级索引。
     *
     * @param rows                通过筛选后的行号集合
     * @param reader              当前创建排序内存分区的表(筛选条件字段所在的表)格式化后的中间文件
     * @param fieldIndex          当前列在表格式化后的中间文件中的序号
     * @param collectionGetter    对应格式化中间文件内存分区对象
     * @param rowCount            rows创建二级索引的数据范围总行数
     */
    public static GroupValueIndex orIndexByRows(GroupValueIndex rows, final CubeTableReader reader, final int fieldIndex,
                                                final CubeCollectionGetter collectionGetter, final long rowCount) {
        // Each selected row is turned into the value of the given field. That value is looked up
        // through collectionGetter to get its own row index, and all such indexes are ORed
        // together. With more than LARGE_INDEX_THRESHOLD selected rows, each one is ORed straight
        // into one preallocated bitmap sized for rowCount. Otherwise rows arrive in chunks,
        // lookups are done per chunk, and the indexes are merged in batches.
        GroupValueIndex lgvi = null;
        long va = rows.get1PostionCount();
        if (va > LARGE_INDEX_THRESHOLD) {
            int rMod = (int) (rowCount % BITS_PER_WORD);
            int len = (int) (rowCount >> WORD_SHIFT);
            if (rMod != 0) {
                len++;
            }
            final SmallGroupValueIndex result = new SmallGroupValueIndex(len, rowCount);
            rows.Traversal(new SingleRowTraversalAction() {

                @Override
                public void actionPerformed(int row) {
                    //根据表内的中间文件读取数值列的历史值
                    Object[] keys = collectionGetter.createKey(DEFAULT_STEP);
                    keys[0] = reader.getRow(fieldIndex, row);
                    Object[] gvicache = collectionGetter.get(keys);
                    result.ORINDEX((GroupValueIndex) gvicache[0]);
                }
            });
            lgvi = result;
        } else {
            // Indexes are split by kind so that each kind can be ORed with its own bulk method;
            // IDGroupValueIndex entries are converted to the large form first.
            final List<LargeGroupValueIndex> gvilCache = new ArrayList<LargeGroupValueIndex>();
            final List<SmallGroupValueIndex> ssgvilCache = new ArrayList<SmallGroupValueIndex>();
            rows.Traversal(new TraversalAction() {

                @Override
                public void actionPerformed(int[] row) {
                    //根据表内的中间文件读取数值列的历史值
                    Object[] keys = collectionGetter.createKey(row.length);
                    for (int i = 0; i < row.length; i++) {
                        keys[i] = reader.getRow(fieldIndex, row[i]);
                    }
                    Object[] gvicaches = collectionGetter.get(keys);
                    for (int i = 0; i < gvicaches.length; i++) {
                        GroupValueIndex gvicache = (GroupValueIndex) gvicaches[i];
                        if (gvicache == null) {
                            continue;
                        }
                        if (gvicache instanceof LargeGroupValueIndex) {
                            gvilCache.add((LargeGroupValueIndex) gvicache);
                        } else if (gvicache instanceof IDGroupValueIndex) {
                            gvilCache.add(((IDGroupValueIndex) gvicache).createLargeGroupValueIndex());
                        } else {
                            ssgvilCache.add((SmallGroupValueIndex) gvicache);
                        }
                        // Once either list holds more than 100 indexes, they are ORed into one and
                        // the lists restart with that single result, so memory stays bounded
                        // however many rows are selected.
                        if (gvilCache.size() > MERGE_BATCH_THRESHOLD
                                || ssgvilCache.size() > MERGE_BATCH_THRESHOLD) {
                            GroupValueIndex merged = mergeIndexLists(gvilCache, ssgvilCache);
                            gvilCache.clear();
                            ssgvilCache.clear();
                            if (merged instanceof LargeGroupValueIndex) {
                                gvilCache.add((LargeGroupValueIndex) merged);
                            } else {
                                if (gvicache instanceof IDGroupValueIndex) {
                                    gvilCache.add(((IDGroupValueIndex) merged).createLargeGroupValueIndex());
                                } else {
                                    ssgvilCache.add((SmallGroupValueIndex) merged);
                                }
                            }
                        }
                    }
                }
            });
            // Combines whatever remains after the last batch.
            lgvi = mergeIndexLists(gvilCache, ssgvilCache);
        }
        return lgvi;
    }

    /**
     * 通过GroupValueIndexReader获取读取子节点值gvi
     *
     * @param children    分配创建行号范围的父节点大KEY下的所有子节点gvi集合
     * @param rowCount    创建子节点gvi的数据范围总行数
     * @param reader      充当GroupValueIndexReader获取排列后的子节点gvi
     * @return             最终通过reader获取到的子节点gvi和
     */
    public static GroupValueIndex orIndexByGetter(GroupValueIndex children, final long rowCount, final GroupValueIndexReader reader) {
        // Uses the same two strategies as orIndexByRows, but each selected row number is itself
        // the key: reader.get(row) returns the child index to OR in. A null children index yields
        // null.
        GroupValueIndex lgvi = null;
        if (children != null) {
            long va = children.get1PostionCount();
            if (va > LARGE_INDEX_THRESHOLD) {
                int rMod = (int) (rowCount % BITS_PER_WORD);
                int len = (int) (rowCount >> WORD_SHIFT);
                if (rMod != 0) {
                    len++;
                }
                final SmallGroupValueIndex result = new SmallGroupValueIndex(len, rowCount);
                children.Traversal(new SingleRowTraversalAction() {

                    @Override
                    public void actionPerformed(int row) {
                        GroupValueIndex gvi = reader.get(row);
                        result.ORINDEX(gvi);
                    }
                });
                lgvi = result;
            } else {
                final List<LargeGroupValueIndex> gvilCache = new ArrayList<LargeGroupValueIndex>();
                final List<SmallGroupValueIndex> ssgvilCache = new ArrayList<SmallGroupValueIndex>();
                children.Traversal(new TraversalAction() {

                    @Override
                    public void actionPerformed(int[] row) {
                        for (int i = 0; i < row.length; i++) {
                            GroupValueIndex gvicache = reader.get(row[i]);
                            if (gvicache == null) {
                                continue;
                            }
                            if (gvicache instanceof LargeGroupValueIndex) {
                                gvilCache.add((LargeGroupValueIndex) gvicache);
                            } else if (gvicache instanceof IDGroupValueIndex) {
                                gvilCache.add(((IDGroupValueIndex) gvicache).createLargeGroupValueIndex());
                            } else {
                                ssgvilCache.add((SmallGroupValueIndex) gvicache);
                            }

                            if (gvilCache.size() > MERGE_BATCH_THRESHOLD
                                    || ssgvilCache.size() > MERGE_BATCH_THRESHOLD) {
                                GroupValueIndex merged = mergeIndexLists(gvilCache, ssgvilCache);
                                gvilCache.clear();
                                ssgvilCache.clear();
                                if (merged instanceof LargeGroupValueIndex) {
                                    gvilCache.add((LargeGroupValueIndex) merged);
                                } else {
                                    if (gvicache instanceof IDGroupValueIndex) {
                                        gvilCache.add(((IDGroupValueIndex) merged).createLargeGroupValueIndex());
                                    } else {
                                        ssgvilCache.add((SmallGroupValueIndex) merged);
                                    }
                                }
                            }
                        }
                    }
                });
                lgvi = mergeIndexLists(gvilCache, ssgvilCache);
            }
        }
        return lgvi;
    }

    /**
     * 合并集合内的所有大小二级索引
     */
    public static GroupValueIndex mergeIndexLists(List gvilCache, List ssgvilCache) {
        // Both OR helpers receive arrays built from the lists, which may be empty. When the
        // large-side OR gives null, the small-side result is returned alone; otherwise the two
        // results are ORed.
        GroupValueIndex lgvis = LargeGroupValueIndex.ORLargeGroupValueIndexs(
                ((LargeGroupValueIndex[]) gvilCache.toArray(new LargeGroupValueIndex[gvilCache.size()])));

        GroupValueIndex ssgvis = SmallGroupValueIndex.ORSmallGroupValueIndexs(
                (SmallGroupValueIndex[]) ssgvilCache.toArray(new SmallGroupValueIndex[ssgvilCache.size()]));
        if (lgvis == null) {
            return ssgvis;
        }

        return lgvis.OR(ssgvis);
    }

    /**
     * 通过表信息生成表所在的物理路径
     *
     * @param dbName   连接
     * @param schema   模式
     * @param tableName 表格名字
     * @param dbLink   附加表名
     */
    public static String getCubeTablePath(String dbName, String schema, String tableName, String dbLink) {
        // Full cube directory for a table: the cube base path followed by the connection, schema
        // and table-plus-dblink suffix.
        return getCubePath2() + buildTablePathSuffix(dbName, schema, tableName, dbLink);
    }

    public static String getCubePath2() {
        // Uses the cube path configured in the business pack manager, falling back to the
        // environment path plus BIConstant.CUBEINDEX.BASEPATH when that setting is empty or null.
        return StringUtils.isEmpty(BIInterfaceAdapter.getBIBusiPackManager().getCubePath()) ? FRContext.getCurrentEnv().getPath() + BIConstant.CUBEINDEX.BASEPATH : BIInterfaceAdapter.getBIBusiPackManager().getCubePath();
    }

    public static void setCubePath2(String new_path) {
        BIInterfaceAdapter.getBIBusiPackManager().setCubePath(new_path);
    }

    /**
     * 通过表信息生成表的路径后缀
     *
     * @param dbName   连接
     * @param schema   模式
     * @param tableName 表名
     * @param dbLink   附加表名
     */
    private static String buildTablePathSuffix(String dbName, String schema, String tableName, String dbLink) {
        // Produces separator, connection, separator, schema, separator, table name, then whatever
        // OracleDialect.getDBLinkValue returns for the dblink. The dblink part is therefore joined
        // to the table directory name rather than forming its own level.
        return File.separator + dbName + File.separator + schema
                + File.separator + tableName + OracleDialect.getDBLinkValue(dbLink);
    }

    /**
     * 通过表的标识信息获取表的临时索引文件存放的路径
     *
     * @param tableKey 表的标识（连接）+（模式）+（表名）+（dblink）
     */
    public static String getTablePath(BITableKey tableKey) {
        return getTempTablePath(tableKey.getDbName(), tableKey.getSchema(), tableKey.getTableName(), tableKey.getDBLink());
    }

    public static String getTempTablePath(String dbName, String schema, String tableName, String dbLink) {
        // Appends "_temp" directly to the base path, so temporary tables live in a sibling
        // directory of the cube: a base of cube gives cube_temp, followed by the same connection,
        // schema and table suffix.
        return getCubePath2() + "_temp" + buildTablePathSuffix(dbName, schema, tableName, dbLink);
    }

    /**
     * 合并二级节点
     */
    public static Node mergeNodes(Node[] nodes, TargetGettingKey[] targetKeys) {
        // Empty input yields an empty Node. Each node is first rebuilt with
        // createNewTargetValueNode using the key at its own index, so targetKeys must be at least
        // as long as nodes. Leading null entries are skipped until a non-null node starts the
        // result, and later entries are combined with OrMerge. If every entry is null, the result
        // is null.
        Node node = null;
        int len = nodes.length;
        if (len == 0) {
            return new Node(null, null);
        }
        node = nodes[0];
        if (node != null) {
            node = node.createNewTargetValueNode(targetKeys[0]);
        }
        for (int i = 1; i < len; i++) {
            if (node == null) {
                node = nodes[i];
                if (node != null) {
                    node = node.createNewTargetValueNode(targetKeys[i]);
                }
            } else {
                node = node.OrMerge(nodes[i] == null ? nodes[i] : nodes[i].createNewTargetValueNode(targetKeys[i]), targetKeys[i]);
            }
        }
        return node;
    }

    /**
     * 交叉表合并
     */
    public static NewCrossRoot mergeCrossRoots(NewCrossRoot[] nodes, TargetGettingKey[] targetKeys) {
        // Cross-table version of mergeNodes with the same rules; an empty array gives a root with
        // two empty headers.
        NewCrossRoot node = null;
        int len = nodes.length;
        if (len == 0) {
            return new NewCrossRoot(new CrossHeader(null, null, null), new CrossHeader(null, null, null));
        }
        node = nodes[0];
        if (node != null) {
            node = node.createNewTargetValueNode(targetKeys[0]);
        }
        for (int i = 1; i < len; i++) {
            if (node == null) {
                node = nodes[i];
                if (node != null) {
                    node = node.createNewTargetValueNode(targetKeys[i]);
                }
            } else {
                node = node.OrMerge(nodes[i] == null ? nodes[i] : nodes[i].createNewTargetValueNode(targetKeys[i]), targetKeys[i]);
            }
        }
        return node;
    }

    /**
     * 创建归并分页器
     */
    public static PageProvider createMergePageProvider(Map<GroupKey, DiskBaseRootNode> rootNodes) {
        // An empty map gives null. One PageCursor is built per root node under the same group key,
        // and the provider is started before being returned.
        if (rootNodes.size() == 0) {
            return null;
        }
        Map<GroupKey, PageCursor> map = new HashMap<GroupKey, PageCursor>();
        Set keys = new HashSet();
        for (Map.Entry<GroupKey, DiskBaseRootNode> entry : rootNodes.entrySet()) {
            keys.add(entry.getKey());
            map.put(entry.getKey(), new PageCursor(entry.getValue()));
        }
        MergePageProvider result = new MergePageProvider(map);
        result.start();
        return result;
    }

    /**
     * 进入下一页的流程
     */
    public static Object advanceMinValue(Map<GroupKey, PageCursor> map) {
        // Scans all cursors for the smallest current value, using each cursor's own comparator and
        // skipping exhausted cursors; returns null when every cursor is exhausted.
        Object min = null;
        for (Map.Entry<GroupKey, PageCursor> entry : map.entrySet()) {
            Object data = entry.getValue().getCurrentData();
            if (data == null) {
                continue;
            }
            if (min == null) {
                min = data;
            } else {
                int compared = entry.getValue().getComparator().compare(data, min);
                if (compared < 0) {
                    min = data;
                }
            }
        }
        if (min == null) {
            return null;
        }
        // Every cursor whose current value compares at or below the minimum moves on by one, so
        // all cursors sharing the smallest value advance together. Example: cursors at 3, 5 and 3
        // give a minimum of 3; the first and third advance and the second stays.
        for (Map.Entry<GroupKey, PageCursor> entry : map.entrySet()) {
            entry.getValue().advancePage(min);
        }

        return min;
    }

    /**
     * 通知页码完成了
     */
    public static void notifyPagesDone(Map<GroupKey, PageCursor> map) {
        // Each cursor records its current page index and wakes any thread blocked in getPosition.
        for (Map.Entry<GroupKey, PageCursor> entry : map.entrySet()) {
            entry.getValue().recordPagePosition();
        }
    }

    /**
     * Walks the top-level children of one DiskBaseRootNode in order for merge paging, moving
     * forward only when advanceMinValue picks its current value. The paging thread advances the
     * cursor and records positions, while other threads read those positions through getPosition.
     * Both sides synchronize on the cursor, and advancing also synchronizes on the root node.
     */
    public static class PageCursor {

        /**
         * Child currently offered for merging; null once the root has no further child to give.
         */
        private transient Node currentNode;
        private DiskBaseRootNode rootNode;
        /**
         * Entry n is the pageIndex this cursor held at the n-th notifyPagesDone call.
         */
        private IntList positions = new IntList();
        /**
         * Number of advances so far; after each advance, currentNode is the root's child at this
         * index.
         */
        private int pageIndex;
        private Comparator comparator;

        private PageCursor(DiskBaseRootNode rootNode) {
            this.pageIndex = 0;
            this.rootNode = rootNode;
            this.comparator = rootNode.getComparator();
            // Starts at the first child of the node for page 1.
            this.currentNode = rootNode.getNodeByPage(1).getFirstChild();
        }

        public DiskBaseRootNode getRootNode() {
            return rootNode;
        }

        private Object getCurrentData() {
            if (currentNode == null) {
                return null;
            }
            return currentNode.getData();
        }

        /**
         * Appends under the cursor's lock and notifies all threads waiting on it, which is what
         * wakes getPosition.
         */
        private void recordPagePosition() {
            synchronized (this) {
                positions.add(pageIndex);
                this.notifyAll();
            }
        }

        private Comparator getComparator() {
            return comparator;
        }

        private Node findRootNode(Node node) {
            Node root = node;
            while (root != null && root.getParent() != null) {
                root = root.getParent();
            }
            return root;
        }

        private void advancePage(Object min) {
            if (currentNode == null) {
                return;
            }
            // A current value greater than the minimum stays in place for a later round.
            int cp = comparator.compare(currentNode.getData(), min);
            if (cp > 0) {
                return;
            }
            pageIndex++;
            // The child may not exist yet while the root is still being filled. In that case the
            // loop rechecks under the root's lock and waits on the root until the child appears or
            // the root reports it has finished. The thread filling the root must notify on it, and
            // an interrupt only triggers another check.
            currentNode = rootNode.getChild(pageIndex);
            while (true) {
                if (currentNode == null && !rootNode.isFinishPageCalculated()) {
                    synchronized (rootNode) {
                        currentNode = rootNode.getChild(pageIndex);
                        if (currentNode != null || rootNode.isFinishPageCalculated()) {
                            break;
                        } else {
                            try {
                                rootNode.wait();
                            } catch (InterruptedException e) {
                            }
                            currentNode = rootNode.getChild(pageIndex);
                        }
                    }
                } else {
                    break;
                }
            }
        }

        /**
         * Returns at once when the page is already stored. Otherwise the caller blocks on this cursor until
         * recordPagePosition has stored the requested page. Interrupts are ignored and the wait
         * repeats.
         */
        public synchronized int getPosition(int pageIndex) {
            if (positions.size() > pageIndex) {
                return positions.get(pageIndex);
            }
            do {
                synchronized (this) {
                    if (positions.size() > pageIndex) {
                        return positions.get(pageIndex);
                    }
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            } while (positions.size() <= pageIndex);
            return positions.get(pageIndex);
        }

    }

    /**
     * 按名字查找指标或维度，找不到时记录错误并返回null
     */
    public static <T extends BINameTargetAndDimension> T findByName(String name, T[] dimensions) {
        // Linear search returning the first entry whose name equals name, with null names compared
        // through ComparatorUtils; a miss is logged and gives null.
        int length = dimensions.length;
        for (int i = 0; i < length; i++) {
            if (ComparatorUtils.equals(dimensions[i].getName(), name)) {
                return dimensions[i];
            }
        }
        FRContext.getLogger().error("error!target or dimension not found:" + name);
        return null;
    }

    /**
     * 根据指定图表的序数获取图表类型
     *
     * @param chartType 图表类型的序数
     * @return 图表类型定义
     */
    public static BIChartDefine getChartDefine(int chartType) {
        // Codes 0 to 8 and 15 map to their constants; any other code, negative ones included,
        // falls back to BAR.
        switch (chartType) {
            case 0:
                return BIConstant.CHARTDEFINE.BAR;
            case 1:
                return BIConstant.CHARTDEFINE.ACCUMULATED_BAR;
            case 2:
                return BIConstant.CHARTDEFINE.LINE;
            case 3:
                return BIConstant.CHARTDEFINE.SQUARE;
            case 4:
                return BIConstant.CHARTDEFINE.PIE;
            case 5:
                return BIConstant.CHARTDEFINE.TIAO;
            case 6:
                return BIConstant.CHARTDEFINE.ACCUMULATED_TIAO;
            case 7:
                return BIConstant.CHARTDEFINE.DASHBOARD;
            case 8:
                return BIConstant.CHARTDEFINE.MAP;
            case 15:
                return BIConstant.CHARTDEFINE.DONUT;
            default:
                return BIConstant.CHARTDEFINE.BAR;
        }
    }

    /**
     * 当前日期,当天的DateKey
     */
    public static DateKey getTodayDateKey() {
        // Today's date, truncated to the day in the default time zone.
        long now = new Date().getTime();
        return toDateKey(now);
    }

    /**
     * 把long转为DateKey
     * 这里只精确到天
     */
    public static DateKey toDateKey(long date) {
        // Uses a Calendar in the default time zone and drops the time of day. Year, month and day
        // of month go into DateKey slots 0, 2 and 4, with the month kept as Calendar numbers it,
        // from 0.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(date);
        DateKey todayDateKey = new DateKey();
        todayDateKey.set(0, instance.get(Calendar.YEAR));
        todayDateKey.set(2, instance.get(Calendar.MONTH));
        todayDateKey.set(4, instance.get(Calendar.DAY_OF_MONTH));
        return todayDateKey;
    }

    /**
     * 获取相对当前日期偏移后的DateKey
     *
     * @param value 偏移量
     * @param type  0年 1季 2月 3周 4日
     * @param state 为1时向后偏移，否则向前
     */
    public static DateKey getShiftedDateKey(int value, int type, int state) {
        // Shifts from now. Years, months and days shift directly, quarters as three months and
        // weeks as seven days, going backwards unless state is 1. Example: value 2, type 1, state
        // 0 adds -6 months. An unknown type leaves today unchanged.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        int va = state == 1 ? value : -value;
        if (type == 4 || type == 2 || type == 0) {
            calendar.add(getCalendarField(type), va);
        } else if (type == 1) {
            calendar.add(getCalendarField(type), va * 3);
        } else if (type == 3) {
            calendar.add(getCalendarField(type), va * DAYS_PER_WEEK);
        }
        DateKey dateKey = new DateKey();
        dateKey.set(0, calendar.get(Calendar.YEAR));
        dateKey.set(2, calendar.get(Calendar.MONTH));
        dateKey.set(4, calendar.get(Calendar.DAY_OF_MONTH));
        return dateKey;
    }

    private static void setToYearStart(Calendar calendar) {
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    /**
     * The month is set before the day, so the day count is read for December of the calendar's
     * year.
     */
    private static void setToYearEnd(Calendar calendar) {
        calendar.set(Calendar.MONTH, 11);
        calendar.set(Calendar.DAY_OF_MONTH, DateUtils.getMonthMaxDays(calendar.get(Calendar.YEAR), 11));
    }

    private static void setToQuarterStart(Calendar calendar) {
        // Integer division rounds the month down to the first month of its quarter: May, month 4,
        // gives 3, which is April.
        int month = calendar.get(Calendar.MONTH) / 3 * 3;
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    private static void setToQuarterEnd(Calendar calendar) {
        // Last month of the quarter: month 4 gives 4 / 3 * 3 + 2 = 5, which is June, and the day
        // is set to that month's length from DateUtils.
        int mon = calendar.get(Calendar.MONTH) / 3 * 3 + 2;
        calendar.set(Calendar.MONTH, mon);

        calendar.set(Calendar.DAY_OF_MONTH, DateUtils.getMonthMaxDays(calendar.get(Calendar.YEAR), mon));
    }

    private static void setToMonthStart(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
    }

    private static void setToMonthEnd(Calendar calendar) {
        // Reads the current year and month before setting the day to that month's length.
        calendar.set(Calendar.DAY_OF_MONTH, DateUtils.getMonthMaxDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
    }

    /**
     * 根据指定的单位和状态(年初年末季初季末月初月末)获取日期
     *
     * @param date  0年 1季 2月
     * @param state 为0时取期初，否则取期末
     */
    public static DateKey getPeriodDateKey(int date, int state) {
        // Any date value other than 0, 1 or 2 leaves today's date unchanged.
        Calendar calendar = Calendar.getInstance();
        Date d = new Date();
        calendar.setTime(d);
        if (date == 0) {
            if (state == 0) { //年初
                setToYearStart(calendar);
            } else { //年末
                setToYearEnd(calendar);
            }
        } else if (date == 1) { //季度
            if (state == 0) { //季初
                setToQuarterStart(calendar);
            } else { //季末
                setToQuarterEnd(calendar);
            }
        } else if (date == 2) { //月
            if (state == 0) { //月初
                setToMonthStart(calendar);
            } else { //月末
                setToMonthEnd(calendar);
            }
        }
        DateKey dateKey = new DateKey();
        dateKey.set(0, calendar.get(Calendar.YEAR));
        dateKey.set(2, calendar.get(Calendar.MONTH));
        dateKey.set(4, calendar.get(Calendar.DAY_OF_MONTH));
        return dateKey;
    }

    /**
     * Quarter and month both map to MONTH, and week and day both map to DATE, because
     * getShiftedDateKey scales quarters and weeks itself; unknown types default to DATE.
     */
    private static int getCalendarField(int type) {
        if (type == 0) {
            return Calendar.YEAR;
        } else if (type == 1) {
            return Calendar.MONTH;
        } else if (type == 2) {
            return Calendar.MONTH;
        } else if (type == 3) {
            return Calendar.DATE;
        } else if (type == 4) {
            return Calendar.DATE;
        }

        return Calendar.DATE;
    }

    /**
     * 将对象数据的hashcode累加起来
     */
    public static int hashCodeOfObjects(Object[] object) {
        // Same fold as java.util.Arrays.hashCode: start at 1, then result = 31 * result + element
        // hash, with null elements counting as 0 and a null array giving 0.
        int prime = 31;
        if (object == null) {
            return 0;
        }
        int result = 1;
        for (int i = 0; i < object.length; i++) {
            result = prime * result + (object[i] == null ? 0 : object[i].hashCode());
        }
        return result;
    }

    /**
     * Example for [1, 2]: 31 * (31 * 1 + 1) + 2 = 994. Integer overflow wraps silently.
     */
    public static int hashCodeOfInts(int[] key) {
        int prime = 31;
        if (key == null) {
            return 0;
        }
        int result = 1;
        for (int i = 0; i < key.length; i++) {
            result = prime * result + key[i];
        }
        return result;
    }

    /**
     * 两个Set的交集（与顺序无关）
     */
    public static Set intersectSets(Set s1, Set s2) {
        // Returns a new HashSet of the elements of s1 that s2 contains, with membership decided by
        // s2's contains; neither input is changed.
        Iterator iterator = s1.iterator();
        Set set = new HashSet();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (s2.contains(obj)) {
                set.add(obj);
            }
        }
        return set;
    }

    /**
     * 移动整个文件夹，fromDir移动到toDir中
     */
    public static void moveDirectory(String fromDir, String toDir) throws Exception {
        // Moves every file recursively, deleting an existing destination file first. When renameTo
        // fails, the file is copied and the source stays in place. File.delete then cannot remove
        // the still non-empty source directory, so it is left behind. A missing or unreadable
        // source directory makes the call return without doing anything.
        try {

            File fromFile = new File(fromDir);
            File[] names = fromFile.listFiles();
            if (names == null) {
                return;
            }
            File toFile = new File(toDir);
            if (!toFile.exists()) {
                toFile.mkdirs();
            }
            for (int i = 0; i < names.length; i++) {
                if (names[i].isDirectory()) {
                    moveDirectory(names[i].getPath(), toDir + File.separator + names[i].getName());
                } else {//file
                    File destFile = new File(toFile.getPath() + File.separator + names[i].getName());
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    if (!names[i].renameTo(destFile)) {
                        copyFile(names[i], destFile);
                        FRContext.getLogger().info("Warning!FILE:" + names[i].getAbsolutePath() + " OR FILE:" + destFile.getAbsolutePath() + "is open by other thread");
                    }
                }
            }
            if (fromFile.exists()) {
                fromFile.delete();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Copies in windows of up to MAP_CHUNK_SIZE bytes, mapping the same range of source and
     * destination and moving the bytes one at a time. Example: a 40 MiB file is copied as windows
     * of 16, 16 and 8 MiB. An empty source skips the loop but still creates the destination.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            RandomAccessFile read = new RandomAccessFile(src, "r");
            inChannel = read.getChannel();
            RandomAccessFile write = new RandomAccessFile(dst, "rw");
            outChannel = write.getChannel();
            long pos = 0;
            long blockSize = MAP_CHUNK_SIZE;
            long size = inChannel.size();
            while (pos != size) {
                long mapSize = Math.min(size - pos, blockSize);
                MappedByteBuffer inBuffer = null;
                MappedByteBuffer outBuffer = null;
                try {
                    inBuffer = inChannel.map(FileChannel.MapMode.READ_ONLY, pos,
                            mapSize);
                    outBuffer = outChannel.map(FileChannel.MapMode.READ_WRITE,
                            pos, mapSize);

                    for (int i = 0; i < mapSize; i++) {
                        outBuffer.put(i, inBuffer.get(i));
                    }
                    pos += mapSize;
                } catch (Exception e) {
                    throw e;
                } finally {

                    // Both mappings are flushed and released after each window, even when copying
                    // throws, so at most one pair of windows is mapped at a time.
                    forceAndUnmap(outBuffer);
                    forceAndUnmap(inBuffer);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    public static int getAvailableMemoryMB() {
        // Headroom in MiB: the maximum heap minus the heap in use now, where in use means total
        // minus free. Example: max 4096 MiB, total 1024 and free 256 give 4096 - 768 = 3328.
        long allvm = Runtime.getRuntime().maxMemory();
        long vmleft = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        return (int) ((allvm - vmleft) >> 20);
    }

    public static int getMaxMemoryMB() {
        return (int) (Runtime.getRuntime().maxMemory() >> 20);
    }

    public static double getMemoryUsageRatio() {
        // Fraction of the maximum heap that is not available, computed from the two MiB figures.
        // Example: 3328 of 4096 available gives 1 - 0.8125 = 0.1875.
        return 1.0 - (double) getAvailableMemoryMB() / (double) getMaxMemoryMB();
    }

    /**
     * 将left的最后一个子节点的兄弟节点指向right的第一个子兄弟节点
     */
    public static void linkNodeSiblings(Node left, Node right) {
        // Joins subtrees level by level. The last child of left points to the first child of
        // right, then the same is done one level lower for that pair, until either side has no
        // children. Afterwards each level can be walked as one sibling chain across subtrees.
        Node l = left.getLastChild();
        Node r = right.getFirstChild();
        if (l == null || r == null) {
            return;
        }
        l.setSibling(r);
        linkNodeSiblings(l, r);
    }

    /**
     * 将node的所有子节点连接兄弟节点
     */
    private static void linkChildSiblings(Node node) {
        // Links every adjacent pair of children and, through linkNodeSiblings, their descendants,
        // so that exportNodesToTable can reach every leaf through getSibling.
        Node left = null;
        int len = node.getChildLength();
        for (int i = 0; i < len; i++) {
            Node right = node.getChild(i);
            if (left != null) {
                left.setSibling(right);
                linkNodeSiblings(left, right);
            }
            left = right;
        }
    }

    /**
     * 交叉表左节点和上节点的子兄弟节点连接
     */
    public static void linkCrossSiblings(CrossNode left, CrossNode right) {
        // Does the level-by-level linking for both headers of a cross node. Left-side children are
        // chained through bottom siblings and top-side children through right siblings, each step
        // recursing on the pair it just linked.
        CrossNode l = left.getLeftLastChild();
        CrossNode r = right.getLeftFirstChild();
        if (l != null && r != null) {
            l.setBottomSibling(r);
            linkCrossSiblings(l, r);
        }
        l = left.getTopLastChild();
        r = right.getTopFirstChild();
        if (l != null && r != null) {
            l.setRightSibling(r);
            linkCrossSiblings(l, r);
        }
    }

    /**
     * 确定两个表字段之间的连接路径
     */
    public static BITableRelation[][] findRelationPaths(ColumnKey foreign, BITableKey primary) {
        // First tries the relation list the column key already holds: every prefix whose last
        // relation's foreign-key table equals primary becomes a path. Example: for [r1, r2, r3]
        // where only r2 matches, the single path is [r1, r2].
        BITableRelation[] direct = foreign.getRelationList(null);
        ArrayList<BITableRelation> prefix = new ArrayList<BITableRelation>();
        ArrayList<ArrayList<BITableRelation>> listlist = new ArrayList<ArrayList<BITableRelation>>();
        boolean add = false;
        if (direct != null) {
            for (int i = 0; i < direct.length; i++) {
                prefix.add(direct[i]);
                if (direct[i].getForeignKey().tableEquals(primary)) {
                    listlist.add((ArrayList<BITableRelation>) prefix.clone());
                    add = true;
                }
            }
        }
        if (add) {
            BITableRelation[][] returnArray = new BITableRelation[listlist.size()][];
            for (int j = 0; j < listlist.size(); j++) {
                List<BITableRelation> path = listlist.get(j);
                returnArray[j] = path.toArray(new BITableRelation[path.size()]);
            }
            return returnArray;
        }
        // Without such a prefix, falls back to the graph search from the column's own table,
        // adding an empty path when both tables hash alike. Null means no path was found.
        BITableRelation[][] returnArray = null;
        List<List<BITableRelation>> listArray = new ArrayList<List<BITableRelation>>();
        findRelationPathsBetween(new ArrayList<BITableRelation>(), listArray, foreign.createKey(), primary);
        if (primary.createKey().hashCode() == foreign.createKey().hashCode()) {
            listArray.add(new ArrayList<BITableRelation>());
        }
        if (!listArray.isEmpty()) {
            returnArray = new BITableRelation[listArray.size()][];
            for (int i = 0; i < listArray.size(); i++) {
                List<BITableRelation> path = listArray.get(i);
                returnArray[i] = path.toArray(new BITableRelation[path.size()]);
            }
        }

        return returnArray;
    }

    /**
     * 确定两个表之间的连接路径
     */
    public static BITableRelation[][] findRelationPathsBetween(BITableKey primary, BITableKey foreign) {
        // Argument order matters: the search starts at foreign and follows import relations until
        // it reaches primary. Equal hashes add an empty path, and null means there is no path at
        // all.
        BITableRelation[][] returnArray = null;
        final List<List<BITableRelation>> listArray = new ArrayList<List<BITableRelation>>();
        findRelationPathsBetween(new ArrayList<BITableRelation>(), listArray, foreign, primary);
        if (primary.hashCode() == foreign.hashCode()) {
            listArray.add(new ArrayList<BITableRelation>());
        }
        if (!listArray.isEmpty()) {
            returnArray = new BITableRelation[listArray.size()][];
            for (int i = 0; i < listArray.size(); i++) {
                List<BITableRelation> path = listArray.get(i);
                returnArray[i] = path.toArray(new BITableRelation[path.size()]);
            }
        }
        return returnArray;
    }

    /**
     * 确定两个表之间的连接路径（递归）
     */
    private static void findRelationPathsBetween(ArrayList<BITableRelation> path, List<List<BITableRelation>> listlist, BITableKey foreign, BITableKey primary) {
        // Depth-first search over the import relations of foreign, with each branch owning its own
        // copy of the path. A relation is skipped when its foreign-key table already appears at
        // either end of a relation on the path, which stops cycles from recursing forever.
        Iterator<BITableRelation> iterator = BIConnectionManager.getInstance().analysisUseGetImportConnectionIterator(foreign);
        while (iterator.hasNext()) {
            BITableRelation relation = iterator.next();
            if (containsRelationKey(path, relation.getForeignKey().createKey())) {
                continue;
            }
            ArrayList<BITableRelation> nextPath = (ArrayList<BITableRelation>) path.clone();
            nextPath.add(relation);
            // A self relation that lands on primary records the path. The search then continues
            // through collectNonSelfRelationPaths, which refuses a second self relation in a row.
            if (relation.isSelfRelation()) {
                if (relation.matchForeignKey(primary.getDbName(), primary.getSchema(), primary.getTableName(), primary.getDBLink())) {
                    listlist.add(nextPath);
                }
                collectNonSelfRelationPaths(nextPath, listlist, relation.getForeignKey().createKey(), primary);
            } else {
                // Reaching primary records the path, plus one extra path for each self relation
                // that primary has, each ending with that self relation. Any other relation
                // continues the search from its foreign-key table.
                if (relation.matchForeignKey(primary.getDbName(), primary.getSchema(), primary.getTableName(), primary.getDBLink())) {
                    listlist.add(nextPath);
                    Iterator<BITableRelation> iterator2 = BIConnectionManager.getInstance().analysisUseGetImportSelfConnectionIterator(primary);
                    while (iterator2.hasNext()) {
                        ArrayList<BITableRelation> longerPath = (ArrayList<BITableRelation>) nextPath.clone();
                        longerPath.add(iterator2.next());
                        listlist.add(longerPath);
                    }
                } else if (!relation.isSelfRelation()) {
                    findRelationPathsBetween(nextPath, listlist, relation.getForeignKey().createKey(), primary);
                }
            }
        }
    }

    /**
     * 确定连接是否包含重复对象（递归保护）
     */
    public static boolean containsRelationKey(ArrayList<BITableRelation> list, BITableKey bttk) {
        // Compares the candidate table key with both ends of every relation on the path.
        Iterator<BITableRelation> iterator = list.iterator();
        while (iterator.hasNext()) {
            BITableRelation br = iterator.next();
            if (ComparatorUtils.equals(br.getForeignKey().createKey(), bttk) ||
                    ComparatorUtils.equals(br.getPrimaryKey().createKey(), bttk)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 确定两个表之间的连接路径（递归，跳过自关联）
     */
    private static void collectNonSelfRelationPaths(ArrayList<BITableRelation> path, List<List<BITableRelation>> listlist, BITableKey foreign, BITableKey primary) {
        // Same search step as the recursive findRelationPathsBetween, but self relations are
        // skipped outright; after one step it hands control back to that method.
        Iterator<BITableRelation> iterator = BIConnectionManager.getInstance().analysisUseGetImportConnectionIterator(foreign);
        while (iterator.hasNext()) {
            BITableRelation relation = iterator.next();
            if (relation.isSelfRelation()) {
                continue;
            }
            if (containsRelationKey(path, relation.getForeignKey().createKey())) {
                continue;
            }
            ArrayList<BITableRelation> nextPath = (ArrayList<BITableRelation>) path.clone();
            nextPath.add(relation);
            if (relation.matchForeignKey(primary.getDbName(), primary.getSchema(), primary.getTableName(), primary.getDBLink())) {
                listlist.add(nextPath);
                Iterator<BITableRelation> itor = BIConnectionManager.getInstance().analysisUseGetImportSelfConnectionIterator(primary);
                while (itor.hasNext()) {
                    ArrayList<BITableRelation> longerPath = (ArrayList<BITableRelation>) nextPath.clone();
                    longerPath.add(itor.next());
                    listlist.add(longerPath);
                }
            } else {
                findRelationPathsBetween(nextPath, listlist, relation.getForeignKey().createKey(), primary);
            }
        }
    }

    public static void updateFieldMapping(Map<BIAbstractFieldDefine, Integer> columns, BITableKey table) {

    }

    /**
     * 搜集所有的后向关联（递归）
     */
    public static void collectForeignFields(Set<BIAbstractFieldDefine> results, BITableKey foreign) {
        // Depth-first collection of the primary-key fields of the foreign relations reachable from
        // the table. The results set doubles as the visited set, so a field already present is
        // neither added nor followed again. Self relations are added but not followed.
        Iterator<BITableRelation> iterator = BIConnectionManager.getInstance().analysisUseGetForeignConnectionIterator(foreign);
        while (iterator.hasNext()) {
            BITableRelation tr = iterator.next();
            if (results.contains(tr.getPrimaryKey())) {
                continue;
            }
            results.add(tr.getPrimaryKey());
            if (tr.isSelfRelation()) {
                continue;
            }
            collectForeignFields(results, tr.getPrimaryKey().createKey());
        }
    }

    /**
     * 对各个Map中同一个key对应的索引取并集
     *
     * @param maps    索引Map集合
     * @param key     查找的key
     */
    public static GroupValueIndex orIndexesFromMaps(Map[] maps, Object key) {
        // Left fold with OR over the index each map holds for the key. Empty input gives null, and
        // a null from the leading maps leaves the result unset until a non-null index appears.
        GroupValueIndex left = null;
        for (int i = 0; i < maps.length; i++) {
            GroupValueIndex right = (GroupValueIndex) maps[i].get(key);
            if (left == null) {
                left = right;
            } else {
                left = left.OR(right);
            }

        }
        return left;
    }

    /**
     * 将节点带入到表中，数据格式存在于节点的存储空间中
     */
    public static TableData exportNodesToTable(Node node, BIDesignSessionIDInfo impTable, final BIDimension[] dimensions, final BISumaryTarget[] targets) {
        // Sibling links across subtrees must exist first, because the loop below moves from leaf
        // to leaf only through getSibling.
        IndexUtils.linkChildSiblings(node);
        EmbeddedTableData etd = new EmbeddedTableData();
        for (BIDimension dimension : dimensions) {
            etd.addColumn(dimension.getName(), String.class);
        }
        for (BISumaryTarget target : targets) {
            etd.addColumn(target.getName(), Double.class);
        }
        // Descends along first children to the leftmost leaf, where the leaf chain starts.
        Node child = node;
        while (child.getFirstChild() != null) {
            child = child.getFirstChild();
        }
        int targetLen = targets.length;
        TargetGettingKey[] key = new TargetGettingKey[targetLen];
        for (int j = 0; j < targetLen; j++) {
            key[j] = new TargetGettingKey(targets[j].createSumaryKey(), targets[j].getName());
        }
        // Each row first gets the leaf's target values. Then, climbing towards the root, each
        // node's value is formatted by the dimension for its depth and inserted at the front, so a
        // row ends up as dimension values followed by target values. Leaves must sit exactly
        // dimensions.length levels below the root, whose own data is not exported.
        while (child != null) {
            List row = new ArrayList();
            Node current = child;
            for (int i = 0; i < targetLen; i++) {
                row.add(current.getSumaryValue(key[i]));
            }
            // Example with two dimensions: the leaf uses dimensions[1], its parent uses
            // dimensions[0], and the climb stops at the root.
            int deep = dimensions.length;
            while (current.getParent() != null) {
                deep--;
                Object val = dimensions[deep].toString(current.getData());
                row.add(0, val);
                current = current.getParent();
            }
            etd.addRow(row);
            child = child.getSibling();
        }
        return etd;
    }

    /**
     * Maps the Calendar day constants, Sunday through Saturday, to single-character labels, and
     * returns a fallback label for any other number. parseChineseWeekday below reverses this for
     * the seven day labels.
     */
    public static String getChineseWeekday(int day) {
        switch (day) {
            case Calendar.SUNDAY:
                return "日";
            case Calendar.MONDAY:
                return "一";
            case Calendar.TUESDAY:
                return "二";
            case Calendar.WEDNESDAY:
                return "三";
            case Calendar.THURSDAY:
                return "四";
            case Calendar.FRIDAY:
                return "五";
            case Calendar.SATURDAY:
                return "六";
        }
        return "八";
    }

    /**
     * Returns -1 for anything that is not one of the seven labels, null included.
     */
    public static int parseChineseWeekday(String weekday) {
        if (ComparatorUtils.equals("一", weekday)) {
            return Calendar.MONDAY;
        }
        if (ComparatorUtils.equals("二", weekday)) {
            return Calendar.TUESDAY;
        }
        if (ComparatorUtils.equals("三", weekday)) {
            return Calendar.WEDNESDAY;
        }
        if (ComparatorUtils.equals("四", weekday)) {
            return Calendar.THURSDAY;
        }
        if (ComparatorUtils.equals("五", weekday)) {
            return Calendar.FRIDAY;
        }
        if (ComparatorUtils.equals("六", weekday)) {
            return Calendar.SATURDAY;
        }
        if (ComparatorUtils.equals("日", weekday)) {
            return Calendar.SUNDAY;
        }
        return -1;
    }

    /**
     * 与行数无关，固定返回DEFAULT_BIT_WIDTH
     */
    public static int getDefaultBitWidth(long rowNumber) {
        return DEFAULT_BIT_WIDTH;
    }

    /**
     * 根据周期和当天开始时间得到下次执行时间
     *
     * @param beginHour 开始的小时
     * @param weekday   为0时每天执行，否则为星期几
     */
    public static Date getNextRunTime(int beginHour, int weekday) {
        // Starts from today at beginHour:00:00 in the default time zone, with the milliseconds
        // keeping their current value. A time already past moves to tomorrow.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, beginHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTime().before(new Date())) {
            calendar.add(Calendar.DATE, 1);
        }
        // Then moves forward to the next day whose DAY_OF_WEEK equals weekday, using Calendar
        // numbering where Sunday is 1. Example: on a Wednesday (4) after beginHour, tomorrow is
        // Thursday (5); weekday 2 gives 2 - 5 = -3, so 7 - 3 = 4 more days reach Monday.
        if (weekday != 0) {
            int interval = weekday - calendar.get(Calendar.DAY_OF_WEEK);
            calendar.add(Calendar.DATE, interval >= 0 ? interval : (DAYS_PER_WEEK + interval));
        }
        return calendar.getTime();
    }

    public static long getPeriodMillis(int weekday) {
        // One day in milliseconds for daily runs, seven days for weekly ones.
        return weekday == 0 ? 86400000L : 604800000L;
    }

    /**
     * 源表和附加表的表版本
     */
    public static int getRelationsVersion(TableIndexProvider cubeGenerator, BITableRelation[] relations) {
        // Combines the version of the first relation's primary table with the foreign-table
        // version of every relation, in path order, into one hash. Example: two relations give
        // three versions for hashCodeOfInts. An empty path gives 0.
        int len = relations.length;
        if (len == 0) {
            return 0;
        }
        int[] tableVersion = new int[len + 1];
        tableVersion[0] = cubeGenerator.getTableIndex(relations[0].getPrimaryKey().createKey()).getTableVersion();
        for (int i = 0; i < len; i++) {
            tableVersion[i + 1] = cubeGenerator.getTableIndex(relations[i].getForeignKey().createKey()).getTableVersion();
        }
        return hashCodeOfInts(tableVersion);
    }

    /**
     * 递归删除文件夹
     */
    public static void deleteRecursively(File fileDel) {

        // Deletes children depth first, because a directory can only be removed once it is empty,
        // then deletes the directory itself; delete results are not checked.
        if (fileDel.exists()) {

            File[] children = fileDel.listFiles();

            for (int i = 0, len = children.length; i < len; i++) {
                if (children[i].isDirectory()) {
                    deleteRecursively(children[i]);
                } else {
                    children[i].delete();
                }
            }
            fileDel.delete();
        }

    }

    /**
     * 得到按修改时间从最新到最老排序的列表
     */
    public static void sortReportNodesByTime(final List<BIReportNode> reportNodes) {
        // Sorts in place from newest to oldest by swapping the arguments passed to compare.
        Collections.sort(reportNodes, new Comparator<BIReportNode>() {
            @Override
            public int compare(BIReportNode o1, BIReportNode o2) {
                return ComparatorUtils.compare(o2.getLastModifyTime(), o1.getLastModifyTime());
            }
        });
    }

    public static DirectTableConnection buildConnectionChain(TableIndexProvider cubeGenerator, List<BITableRelation> relations) {
        // Chains one connection per relation in list order through setNext, then follows getLast
        // back from the final link to return the head. An empty list gives null.
        DirectTableConnection connection = null;
        for (BITableRelation relation : relations) {
            DirectTableConnection dtc = createConnection(cubeGenerator, relation);
            if (connection != null) {
                connection.setNext(dtc);
            }
            connection = dtc;
        }
        while (connection != null && connection.getLast() != null) {
            connection = connection.getLast();
        }
        return connection;
    }

    private static DirectTableConnection createConnection(TableIndexProvider cubeGenerator, BITableRelation relation) {
        BITableRelation.BITableField sp = relation.getPrimaryKey();
        BITableRelation.BITableField ff = relation.getForeignKey();
        int primaryIndex = getFieldColumnIndex(cubeGenerator, sp);
        int foreignIndex = getFieldColumnIndex(cubeGenerator, ff);
        // Needs the column of both fields in their cube tables; when either column is missing it
        // returns null instead of a connection.
        if (primaryIndex != -1 && foreignIndex != -1) {
            return new DirectTableConnection(sp, primaryIndex, cubeGenerator.getTableIndex(sp), ff, foreignIndex, cubeGenerator.getTableIndex(ff));
        }
        return null;
    }

    /**
     * Returns -1 when the provider has no table index for the field.
     */
    private static int getFieldColumnIndex(TableIndexProvider cubeGenerator, BIAbstractFieldDefine field) {
        TableIndex ti = cubeGenerator.getTableIndex(field);
        if (ti != null) {
            return ti.getColumnIndex(field.getFieldName());
        }
        return -1;
    }

    /**
     * 计算一组key之间不同的连接列表
     *
     * @param primaryKeys 一组key
     * @param locataleTableKey      本地表信息
     * @return 不同连接列表
     */
    public static BITableRelation[][] findKeyRelations(ColumnKey[] primaryKeys, BITableKey primaryKey, BITableKey locataleTableKey) {
        // Gathers the distinct relation paths toward primaryKey held by keys whose table is the
        // local one and whose path is non-empty. Storing BITableRelationKey in a HashSet removes
        // duplicate paths, so the output order follows hash iteration. Null or empty input gives
        // null, and no match gives an empty array.
        if (primaryKeys == null || primaryKeys.length == 0) {
            return null;
        }
        Set<BITableRelationKey> relations = new HashSet<BITableRelationKey>();
        int length = primaryKeys.length;
        for (int i = 0; i < length; i++) {
            if (locataleTableKey.tableEquals(primaryKeys[i]) && primaryKeys[i].getRelationList(primaryKey).length > 0) {
                relations.add(new BITableRelationKey(primaryKeys[i].getRelationList(primaryKey)));
            }
        }
        BITableRelation[][] rl = new BITableRelation[relations.size()][];
        Iterator<BITableRelationKey> iterator = relations.iterator();
        for (int i = 0, n = rl.length; i < n; i++) {
            rl[i] = iterator.next().toArray();
        }
        return rl;
    }

    /**
     * 将筛选条件转换为的行号集合
     */
    public static GroupValueIndex filterByRelations(FilterValue filter, ColumnKey[] keys, ColumnKey foreign,
                                                    BITableKey localTableKey) {
        GroupValueIndex gi = null;
        // Finds all relation paths from the filtered column's table to the local table; when there
        // are none, or there is no filter, the result is null.
        BITableRelation[][] relations = IndexUtils.findRelationPaths(foreign,
                localTableKey.createKey());
        if (relations == null) {
            return gi;
        }
        if (filter == null) {
            return gi;
        }
        // The clone receives the different relation lists, so the caller's column key keeps its
        // own.
        ColumnKey foreignClone = (ColumnKey) foreign.clone();
        BITableRelation[][] keysRelation = IndexUtils.findKeyRelations(keys,
                localTableKey, foreignClone.createKey());
        // Without key-specific paths, a row passes if the filter matches through any path, so the
        // results are ORed. With key paths, a row must match through every one of them, so they
        // are ANDed.
        if (keysRelation == null || keysRelation.length <= 0) {
            for (BITableRelation[] rl : relations) {
                foreignClone.setRelationList(rl);
                GroupValueIndex index = filter.createFilterIndex(foreignClone,
                        localTableKey);
                if (gi == null) {
                    gi = index;
                } else {
                    gi = gi.OR(index);
                }
            }
        } else {
            for (BITableRelation[] rl : keysRelation) {
                foreignClone.setRelationList(rl);
                GroupValueIndex index = filter.createFilterIndex(foreignClone,
                        localTableKey);
                if (gi == null) {
                    gi = index;
                } else {
                    gi = gi.AND(index);
                }
            }
        }
        return gi;
    }

    /**
     * 判断已经排序的dimensions排序方式和指标排序方式是否相同
     *
     * @param dimensions 指标排序
     * @return 已经排序的dimensions排序方式和指标排序方式是否相同
     */
    public static boolean isSortConsistent(BIDimension[] dimensions) {
        // True only if the list is non-empty, the first dimension has a sort target, and every
        // other dimension shares that target and sort type. A single dimension with a target gives
        // true.
        if (dimensions.length == 0) {
            return false;
        }
        BIDimension dim = dimensions[0];
        if (dim.getSortTarget() == null) {
            return false;
        }
        boolean cs = true;
        for (int i = 1; i < dimensions.length; i++) {
            BIDimension other = dimensions[i];
            cs = cs && (ComparatorUtils.equals(dim.getSortTarget(), other.getSortTarget()) && dim.getSortType() == other.getSortType());
            if (!cs) {
                return false;
            }
        }
        return true;
    }

    /**
     * 从tableIndex中读行
     *
     * @throws Exception
     */
    public static JSONArray readRowsAsJson(final JSONArray fieldsName, final TableIndex tableIndex, final int rowLimit, BIDesignSessionIDInfo info) throws Exception {
        // Column positions are resolved once, before any row is read. Without session info every
        // shown row is read; with it, rows come from the session's filter for this table.
        final JSONArray rows = new JSONArray();
        final int columnCount = fieldsName.length();
        final int[] fieldsPosition = new int[columnCount];
        for (int i = 0; i < columnCount; i++) {
            String fieldName = fieldsName.getString(i);
            fieldsPosition[i] = tableIndex.getColumnIndex(fieldName);
        }

        GroupValueIndex gvi;
        if (info == null) {
            gvi = tableIndex.getAllShowIndex();
        } else {
            gvi = info.createFilterGvi(tableIndex.getTableKey());
        }
        gvi.BrokenableTraversal(new BrokenTraversalAction() {
            // Counter kept across calls of the anonymous action, increased once per row written.
            int rowsRead = 0;

            @Override
            public boolean actionPerformed(int row) {
                JSONArray jsonObject = new JSONArray();
                for (int j = 0; j < columnCount; j++) {
                    Object val = tableIndex.getRowValue(fieldsPosition[j], row);
                    if (val instanceof Date) {
                        // Dates are written as text with a year-month-day pattern, using a new
                        // formatter for each value.
                        val = new SimpleDateFormat("yyyy年MM月dd日").format(val);
                    }
                    // Null values are written as JSON null, so each row keeps one entry per field.
                    if (val != null) {
                        jsonObject.put(val);
                    } else {
                        jsonObject.put(JSONObject.NULL);
                    }
                }
                rows.put(jsonObject);
                rowsRead += 1;
                // Reports true when the count reaches rowLimit. A rowLimit of 0 or below never
                // matches, so the action then never reports true.
                return rowsRead == rowLimit;
            }
        });
        return rows;
    }

    /**
     * 把前端传过来的JsonObject存为BITableTranslater
     */
    public static void saveTableTranslater(JSONObject translater, boolean saveVersion) throws JSONException {
        BIConnectionManager.getInstance().saveTableTranslaterByJson(translater, saveVersion);
    }

    public static void printCost(String message, int count, long timeStartPoint) {
        System.out.println(message + "：" + count + "消耗时间:" + DateUtils.timeCostFrom(timeStartPoint));
    }

    public static void printProgressEstimate(String message, int count, long total, long timeStartPoint) {
        // Prints the percentage with two decimals and the remaining time extrapolated from the
        // rate so far. Example: 250 of 1000 after 5000 ms prints 2500 / 100 = 25.0% and 5000 / 250
        // * 1000 - 5000 = 15000 ms left. count must be above zero for a meaningful estimate.
        long cost = System.currentTimeMillis() - timeStartPoint;
        System.out.println(message + "：" + Math.round((float) count / (float) total * 10000) / 100f + "% 预计还有"
                + DateUtils.miliisecondCostAsString((long) ((float) cost / count * total) - cost) + "完成");
    }

    /**
     * 按列的BI类型从结果集中取值
     *
     * @param rs         结果集
     * @param table      业务表
     * @param i          列index
     * @param encode1    原编码
     * @param encode2    目标编码
     * @param needEncode 是否转换编码
     */
    public static Object readColumnValue(ResultSet rs, BITable table, int i,
                                         String encode1, String encode2, boolean needEncode) {
        // The column's BI type code picks the JDBC getter: 3 reads a timestamp, 0 a double, and
        // anything else a string, re-encoded if asked. JDBC columns count from 1, hence i + 1.
        try {
            int col_type = table.getBIColumn(i).getBitype();
            Object res_result;
            if (col_type == 3) {
                Timestamp time_stamp = null;
                // A failing timestamp read leaves null instead of failing the whole value.
                try {
                    time_stamp = rs.getTimestamp(i + 1);
                } catch (Exception es) {

                }
                res_result = time_stamp;
            } else if (col_type == 0) {
                // getDouble returns 0 for SQL NULL, so a null numeric cell comes back as 0.0.
                double d = rs.getDouble(i + 1);
                res_result = new Double(d);
            } else {
                String result = rs.getString(i + 1);
                if (needEncode) {
                    result = convertEncoding(result, encode1, encode2);
                }
                res_result = result;
            }
            return res_result;
        } catch (Exception es) {
            // Any other failure is logged, and null is returned.
            FRContext.getLogger().error(es.getMessage(), es);
        }
        return null;

    }

    public static String convertEncoding(String str, String encode1, String encode2) {
        if (str != null) {
            try {
                // Encodes with encode1 and decodes the bytes as encode2. Null passes through
                // unchanged, and an unknown charset name is logged and returns the input
                // unchanged.
                return new String(str.getBytes(encode1), encode2);
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }

        }

        return str;
    }

    public static Object getModelValue(DataModel dataModel, BITable table, int i, int j) {
        // Errors from getValueAt are swallowed and treated as no value. Both Primitive.NULL and
        // null become null. Otherwise type code 3 is cast to Date, 0 to Number, and any other type
        // becomes its string form.
        int col_tp = table.getBIColumn(j).getBitype();
        Object res = null;
        try {
            res = dataModel.getValueAt(i, j);
        } catch (Exception e) {
        }
        Object result = null;
        if (col_tp == 3) {
            result = (res == null || res == Primitive.NULL) ? null : (Date) res;
        } else if (col_tp == 0) {
            result = (res == null || res == Primitive.NULL) ? null : (Number) res;
        } else {
            result = (res == null || res == Primitive.NULL) ? null : res.toString();
        }
        return result;
    }

    public static int getChangeCount() {
        // Counts differences between the analysis-use configuration and the latest one. A pack
        // present on only one side counts its tables, at least 1. Packs on both sides are compared
        // table by table, and connection and formula changes are added.
        int count = 0;
        BIBusiPack[] analysisPacks = BIInterfaceAdapter.getBIBusiPackManager().getAllAnalysisUseBIPack();
        BIBusiPack[] latestPacks = BIInterfaceAdapter.getBIBusiPackManager().getLastestedPackage();
        for (int i = 0; i < latestPacks.length; i++) {
            BIBusiPack latest = latestPacks[i];
            BIBusiPack analysis = findPackByName(analysisPacks, latest.getName());
            if (analysis == null) {
                int tableCount = latest.getCountOfTables();
                count += tableCount == 0 ? 1 : tableCount;
            } else {
                count += countPackChanges(analysis, latest);
            }
        }
        for (int i = 0; i < analysisPacks.length; i++) {
            BIBusiPack analysis = analysisPacks[i];
            BIBusiPack latest = findPackByName(latestPacks, analysis.getName());
            if (latest == null) {
                int tableCount = analysis.getCountOfTables();
                count += tableCount == 0 ? 1 : tableCount;
            }
        }

        //连接或者权限有变化 packgroup也有变化
        count += BIConnectionManager.getInstance().getAllConnectionAndFormulaChanges();

        // Pack groups are compared only while nothing else has changed. Entries are paired in
        // iteration order, and the first differing name, group size or member adds 1 and ends the
        // loop, because count is then non-zero.
        Map<String, ArrayList<String>> current = BIInterfaceAdapter.getBIBusiPackManager().getAnalysisUsePackGroup();
        Map<String, ArrayList<String>> latest = BIInterfaceAdapter.getBIBusiPackManager().getLastestedPackGroup();
        Iterator<Map.Entry<String, ArrayList<String>>> currentItor = current.entrySet().iterator();
        Iterator<Map.Entry<String, ArrayList<String>>> latestItor = latest.entrySet().iterator();
        while (latestItor.hasNext() && currentItor.hasNext() && count == 0) {
            java.util.Map.Entry<java.lang.String, java.util.ArrayList<java.lang.String>> currentEntry = currentItor.next();
            java.util.Map.Entry<java.lang.String, java.util.ArrayList<java.lang.String>> latestEntry = latestItor.next();
            if (!ComparatorUtils.equals(currentEntry.getKey(), latestEntry.getKey())) {
                count += 1;
                break;
            }
            ArrayList<String> currentPacks = currentEntry.getValue();
            ArrayList<String> latesPacks = latestEntry.getValue();
            if (currentPacks.size() != latesPacks.size()) {
                count += 1;
                break;
            }
            for (int i = 0; i < latesPacks.size(); i++) {
                if (!ComparatorUtils.equals(latesPacks.get(i), currentPacks.get(i))) {
                    count += 1;
                    break;
                }
            }
        }
        // A different number of groups on the two sides also counts as one change.
        if (count == 0 && (latestItor.hasNext() || currentItor.hasNext())) {
            count += 1;
        }

        return count;
    }

    private static int countPackChanges(BIBusiPack analysis,
                                        BIBusiPack latest) {
        int count = 0;
        // A connection in analysis but not in latest counts its tables, or 1 when it has none, and
        // connections on both sides are compared table by table. The second loop counts
        // connections that are new in latest the same way, and differing authority adds one more.
        Iterator<java.util.Map.Entry<String, BIBusiTable[]>> itor = analysis.getConnectionIterator();
        while (itor.hasNext()) {
            java.util.Map.Entry<java.lang.String, com.fr.bi.aconfig.BIBusiTable[]> entry = itor.next();
            String conectionName = entry.getKey();
            BIBusiTable[] bts = entry.getValue();
            BIBusiTable[] latestBts = getTablesOfConnection(latest, conectionName);
            if (latestBts == null) {
                count += bts.length;
                count += (bts.length == 0 ? 1 : 0);
            } else {
                count += countTableChanges(bts, latestBts);
            }
        }
        itor = latest.getConnectionIterator();
        while (itor.hasNext()) {
            java.util.Map.Entry<java.lang.String, com.fr.bi.aconfig.BIBusiTable[]> entry = itor.next();
            String conectionName = entry.getKey();
            BIBusiTable[] bts = entry.getValue();
            if (getTablesOfConnection(analysis, conectionName) == null) {
                count += bts.length;
                count += (bts.length == 0 ? 1 : 0);
            }
        }
        return count + (analysis.authorEquals(latest) ? 0 : 1);
    }

    private static int countTableChanges(BIBusiTable[] bts,
                                         BIBusiTable[] bts2) {
        int count = 0;
        // Tables are matched by schema, name and dblink. Each missing or new table adds 1, and
        // each matched pair adds 1 when its fields differ.
        for (int i = 0; i < bts.length; i++) {
            BIBusiTable table = bts[i];
            BIBusiTable tableInLatest = findTableByKey(bts2, table.getSchema(), table.getName(), table.getDBLink());
            if (tableInLatest == null) {
                count += 1;//table is missing
            } else {
                count += countFieldChanges(table, tableInLatest);
            }
        }
        for (int i = 0; i < bts2.length; i++) {
            BIBusiTable table = bts2[i];
            BIBusiTable tableInAnalysis = findTableByKey(bts, table.getSchema(), table.getName(), table.getDBLink());
            if (tableInAnalysis == null) {//table is new
                count += 1;
            }
        }
        return count;
    }

    private static int countFieldChanges(BIBusiTable table,
                                         BIBusiTable tableInLatest) {
        return table.fieldEquals(tableInLatest) ? 0 : 1;
    }

    private static BIBusiTable findTableByKey(BIBusiTable[] bts,
                                              String schema, String name, String dblink) {
        for (int i = 0; i < bts.length; i++) {
            BIBusiTable table = bts[i];
            if (ComparatorUtils.equals(schema, table.getSchema()) &&
                    ComparatorUtils.equals(name, table.getName()) &&
                    ComparatorUtils.equals(dblink, table.getDBLink())) {
                return table;
            }
        }
        return null;
    }

    private static BIBusiTable[] getTablesOfConnection(BIBusiPack pack, String connection) {
        return pack.getBusiTablesByConnectionName(connection);
    }

    private static BIBusiPack findPackByName(BIBusiPack[] bips, String name) {
        for (int i = 0; i < bips.length; i++) {
            BIBusiPack pack = bips[i];
            if (ComparatorUtils.equals(pack.getName(), name)) {
                return pack;
            }
        }
        return null;
    }
    public static void captureReportScreenshot(final String contentKey, final int elementCaseCount, final ReportPageProvider reportPageProvider){
        // Only reports with exactly one element case and a non-null key are captured. The work
        // runs on a new thread, so the call returns at once and failures inside it never reach the
        // caller.
        if (reportPageProvider == null || elementCaseCount != 1 || contentKey == null){
            return;
        }
        Thread captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int currentDpi = 96;
                // Renders the page at 96 DPI onto an RGB image sized to the paper.
                BufferedImage image = CoreGraphHelper.createBufferedImage(
                        reportPageProvider.getPaperWidth().toPixI(
                                currentDpi), (int)reportPageProvider.getPaperHeight().toPixF(
                                currentDpi), BufferedImage.TYPE_INT_RGB);
                Graphics2D g2d = image.createGraphics();
                g2d.translate(0, 0);
                // StableFactory builds the PagePainter by name. The map gives the constructor
                // parameter types by position, and the DPI and the false flag are passed as
                // further arguments.
                HashMap param = new HashMap();
                param.put("0", com.fr.page.ReportPageProvider.class);
                param.put("1", java.awt.Graphics2D.class);
                PagePainterProvider pagePainter = (PagePainterProvider) StableFactory.createNewObject("PagePainter", new Object[]{reportPageProvider, g2d, Integer.valueOf(String.valueOf(currentDpi)), Boolean.valueOf(false)}, param);
                pagePainter.convert();
                // Crops the render to the 400 by 280 aspect ratio and scales it to that size.
                BufferedImage scaledImage = cropAndScaleImage(400,280,image);
                String screenCaptureFolder = FRContext.getCurrentEnv().getPath()  + File.separator + "resources" + File.separator + "screencapture";
                File folder = new File(screenCaptureFolder);
                if (!folder.exists()){
                    // mkdir creates only the last directory, so the parent resources folder must
                    // already exist.
                    folder.mkdir();
                }
                // The file name is the key's hash code, so capturing the same key again overwrites
                // the earlier screenshot.
                screenCaptureFolder += File.separator + contentKey.hashCode() + ".jpg";
                try {
                    ImageIO.write(scaledImage, "jpg", new File(screenCaptureFolder));
                } catch (IOException e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
        });
        captureThread.start();
    }

    public static BufferedImage cropAndScaleImage(float width, float height, BufferedImage image){
        // Crops from the top-left corner to the target aspect ratio, then scales the crop to width
        // by height. Example for 400 by 280, a ratio of about 1.43: an 800 by 1000 image keeps its
        // width and is cut to 800 by 560, while a 2000 by 700 image keeps its height and is cut to
        // 1000 by 700.
        float aimRate = width / height;
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();
        float currentRate = imageWidth / imageHeight;
        float newWidth;
        float newHeight;
        if (currentRate > aimRate){
            newHeight = imageHeight;
            newWidth = newHeight * aimRate;
        }else{
            newWidth = imageWidth;
            newHeight = newWidth / aimRate;
        }
        BufferedImage cropped = image.getSubimage(0, 0, (int)newWidth, (int)newHeight);
        BufferedImage target = new BufferedImage((int)width, (int)height,
                BufferedImage.TYPE_INT_RGB);
        Image scaled = cropped.getScaledInstance((int)width, (int)height,
                Image.SCALE_DEFAULT);
        // Draws the scaled image onto a fresh RGB canvas of exactly the target size.
        target.createGraphics().drawImage(scaled, null, null);
        return target;

    }

    /**
     * 检查是否存在某个两表之间的连接字段
     * @param fromConnName 表格所属的连接名
     * @param fromPackName 表格所属的packName
     * @param fromTbName 表名
     * @param fromDbTableName dbTableName
     * @param fromFieldName 字段名
     * @param relationIter 字段关联
     * @param otherRelation 附加列
     */
    public static boolean containsFieldRelation(String fromConnName, String fromPackName,String fromTbName,
                                                String fromDbTableName, String fromFieldName,
                                                Iterator<BITableFieldRelation> relationIter,
                                                BIAddedColumns otherRelation){
        // Consumes the iterator while testing each field relation; the first relation that
        // contains the field returns true.
        while(relationIter.hasNext()){
            if (relationIter.next().containsField(fromConnName, fromPackName, fromTbName, fromDbTableName, fromFieldName)){
                return true;
            }
        }
        // Then checks the table's union relation, if there is one. A relation is built from the id
        // field to each union column of the same table, and the field matches when it is that
        // relation's primary key.
        BIFieldUnionRelation unionRelation = otherRelation.getFieldUnionRelation(fromConnName, fromPackName, fromTbName, fromDbTableName);
        if (unionRelation != null) {
            int columnLength = unionRelation.getColumnLength();
            for (int i = 0; i < columnLength; i++) {
                if (new BITableRelation(fromConnName, fromPackName, fromTbName, fromDbTableName, unionRelation.getIdFieldName(), fromConnName, fromPackName, fromTbName, fromDbTableName, unionRelation.getFieldName(i)).matchPrimaryKey(fromConnName, fromPackName, fromTbName, fromDbTableName, fromFieldName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据packName, tableName, dbTableName获取到匹配的BITableTranslator
     */
    public static BITableTranslater getTableTranslater2(String packName, String tableName, String dbtableName) {
        return BIConnectionManager.getInstance().getTableTranslater(packName, tableName, dbtableName);
    }


    /**
     * 获取两个关联的表格之间从1表到2表对应值的集合
     * @param currTableKey 当前表格
     * @param value 当前值
     * @param primaryKey 1表
     * @param foreignKey 2表
     */
    public static Object[] getConnectedValues2(
            BITableKey currTableKey, Object value,
            ColumnKey primaryKey, ColumnKey foreignKey) {
        // A missing relation list is treated as empty.
        BITableRelation[] relationList = foreignKey.getRelationList(currTableKey);
        if (relationList == null) {
            relationList = new BITableRelation[0];
        }
        BITableRelation[] sourceRelationList = primaryKey.getRelationList(currTableKey);
        if (sourceRelationList == null) {
            sourceRelationList = new BITableRelation[0];
        }
        // Keeps the first relationList.length - sourceRelationList.length relations of the foreign
        // key's path, dropping as many trailing relations as the primary key's own path holds; the
        // foreign path must be at least as long. Example: paths of 4 and 1 relations keep the
        // first 3.
        BITableRelation[] useRelationList = new BITableRelation[relationList.length - sourceRelationList.length];
        System.arraycopy(relationList, 0, useRelationList, 0, useRelationList.length);
        // A TreeSet with the foreign key's comparator sorts the connected values and drops
        // duplicates, and null values are left out.
        Set<Object> s = new TreeSet<Object>(foreignKey.getComparator());
        ConnectionRowGetter connectionRowGetter = new ConnectionRowGetter(DetailExecutor.creatDirectTableConnection(useRelationList));
        Object[] connectedValues = connectionRowGetter.getConnectedValues(primaryKey.createKey(), value, primaryKey.getColumnIndex(), foreignKey.getColumnIndex());
        for (int i = 0; i < connectedValues.length; i++) {
            if (connectedValues[i] != null) {
                s.add(connectedValues[i]);
            }
        }
        return s.toArray(new Object[s.size()]);
    }
}
