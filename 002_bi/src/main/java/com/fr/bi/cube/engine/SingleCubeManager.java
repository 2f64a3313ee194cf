/*
 * Runs cube generation on one background worker thread, which takes tasks one at a time from a
 * queue that addTask, the update timers and generateCubes all feed. For full or check tasks,
 * scheduleGenerateCubes builds the basic tables: it fetches them in parallel and then indexes them
 * in turn. doSthOthers then builds relation indexes in three stages, swaps the generated files
 * into place and reloads the column caches. A run of single-table tasks at the head of the queue
 * is merged into one group task. Every build helper reads the per-task snapshot in object through
 * getInstance().getGeneratringObject(), so the worker sets that snapshot before any build step
 * runs.
 */
package com.fr.bi.cube.engine;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIBusiField;
import com.fr.bi.aconfig.BIBusiPack;
import com.fr.bi.aconfig.BIBusiPackManager;
import com.fr.bi.aconfig.BIBusiTable;
import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.aconfig.BITableFieldRelation;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.aconfig.UpdateFrequery;
import com.fr.bi.aconfig.fieldrelation.BIAddedColumns;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.aconfig.singletable.SingleTableUpdateAction;
import com.fr.bi.aconfig.userInfo.BILoginUserInfo;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.build.IncrementalCubeBuilder;
import com.fr.bi.cube.engine.index.build.CubeGenerator;
import com.fr.bi.cube.engine.index.build.TableCubeBuilder;
import com.fr.bi.cube.engine.index.build.RelationIndexBuilder;
import com.fr.bi.cube.engine.index.build.TableCubeBuilder2;
import com.fr.bi.cube.engine.index.build.LinkedIndexBuilder;
import com.fr.bi.cube.engine.index.build.TableIndexProvider;
import com.fr.bi.cube.engine.index.build.GeneratingIndexManager;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.RelationIndexTask;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BIColumn;
import com.fr.bi.data.db.BITable;
import com.fr.bi.data.tabledatapackage.BIAbstractDataSource;
import com.fr.bi.data.tabledatapackage.BIDataSource;
import com.fr.bi.log.BILogManager;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.bi.util.BIDataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SingleCubeManager extends CubeManager {
    /**
     * Pending tasks in FIFO order. The queue is concurrent because addTask and the timer threads
     * add to it while the worker peeks and polls.
     */
    private Queue<CubeTask> generater = new ConcurrentLinkedQueue();
    /**
     * The worker that consumes the queue. It is started in the constructor, and its monitor is
     * also the lock that addTask, envChange and the wait calls in run share.
     */
    private CubeThread cubeThread = new CubeThread();
    /**
     * The task the worker is running now. It is null while the worker is idle or waiting.
     */
    private CubeTask generatingTask;
    /**
     * The most recently finished task. It is set by the worker once a task ends.
     */
    private CubeTask generatedTask;
    /**
     * Snapshot of packs, relations, user info and the relation key maps for the current build. It
     * is replaced at the start of each task, and generateRelations fills its sets and maps during
     * the build.
     */
    private CubeGeneratingObjects object;

    /**
     * The instance is stored in the superclass field. The method is synchronized so that
     * concurrent first calls create only one instance, and so only one worker thread is started.
     */
    public static synchronized SingleCubeManager getInstance() {
        if (CubeManager.biCubeManager == null) {
            CubeManager.biCubeManager = new SingleCubeManager();
        }
        return (SingleCubeManager) CubeManager.biCubeManager;
    }

    /**
     * Construction schedules the update timers and starts the worker at once, so tasks queued
     * after this point are consumed without further setup.
     */
    private SingleCubeManager() {
        this.resetCubeGenerationHour();
        this.cubeThread.start();
        System.out.println(this.getCurrentDateTime() + " BI服务器启动");
    }

    public CubeGeneratingObjects getGeneratringObject() {
        return this.object;
    }

    public CubeTask getGeneratedTask() {
        return this.generatedTask;
    }

    public CubeTask getGeneratingTask() {
        return this.generatingTask;
    }

    /**
     * Returns true when the running task is a CHECK task or any queued task is one. The do/while
     * returns false as soon as the iterator is exhausted and true on the first CHECK it finds.
     */
    public boolean hasCheckTask() {
        if (this.generatingTask != null && this.generatingTask.getTaskType() == CubeTask.CHECK) {
            return true;
        } else {
            Iterator ite = this.generater.iterator();

            CubeTask task;
            do {
                if (!ite.hasNext()) {
                    return false;
                }

                task = (CubeTask) ite.next();
            } while (task.getTaskType() != CubeTask.CHECK);

            return true;
        }
    }

    /**
     * Only the queue is scanned, so an ALL task that is already running is not counted here.
     */
    public boolean hasAllTask() {
        Iterator ite = this.generater.iterator();

        CubeTask task;
        do {
            if (!ite.hasNext()) {
                return false;
            }

            task = (CubeTask) ite.next();
        } while (task.getTaskType() != CubeTask.ALL);

        return true;
    }

    /**
     * A task equal, by ComparatorUtils.equals, to one already queued is rejected and false is
     * returned. The running task is not compared, so a task equal to it can still be queued.
     */
    @Override
    public boolean addTask(CubeTask task) {
        if (this.hasTask(task)) {
            return false;
        } else {
            this.generater.add(task);
            // notifyAll must be called while holding the worker's monitor, and it wakes the worker
            // if it is waiting for work or for a valid cube path.
            synchronized (this.cubeThread) {
                this.cubeThread.notifyAll();
                return true;
            }
        }
    }

    /**
     * Linear scan of the queue that stops at the first task equal to the argument.
     */
    public boolean hasTask(CubeTask task) {
        Iterator ite = this.generater.iterator();

        CubeTask task1;
        do {
            if (!ite.hasNext()) {
                return false;
            }

            task1 = (CubeTask) ite.next();
        } while (!ComparatorUtils.equals(task1, task));

        return true;
    }

    /**
     * Removes every queued task whose UUID matches, using the queue iterator's remove. The running
     * task is not affected.
     */
    public void removeTask(String taskUUID) {
        Iterator ite = this.generater.iterator();

        while (ite.hasNext()) {
            CubeTask task = (CubeTask) ite.next();
            if (ComparatorUtils.equals(task.getUUID(), taskUUID)) {
                ite.remove();
            }
        }

    }

    /**
     * Cancels every existing timer, then creates one Timer per configured update frequency. Each
     * timer queues an AllTask at its first run time and then again every period milliseconds.
     */
    @Override
    public void resetCubeGenerationHour() {
        if (this.timerList != null) {
            for (int i = 0; i < this.timerList.size(); ++i) {
                ((Timer) this.timerList.get(i)).cancel();
            }

            this.timerList.clear();
        }
        // A fresh list replaces the old one, which was cleared above, so only the timers created
        // below stay referenced.
        this.timerList = new ArrayList();

        Iterator updateFrequeryIterator = BIInterfaceAdapter.getBIBusiPackManager().getUpdateFrequeryIterator();

        while (updateFrequeryIterator.hasNext()) {
            Timer timer = new Timer();
            UpdateFrequery frequery = (UpdateFrequery) updateFrequeryIterator.next();
            int updateHour = frequery.getUpdateHour();
            int frequency = frequery.getFrequency();
            // The first run is derived from the configured hour and frequency, and the repeat
            // interval comes from getDefaultBitWidth(frequency). Timer.schedule takes that
            // interval in milliseconds.
            Date beginDate = IndexUtils.getNextRunTime(updateHour, frequency);
            long period = IndexUtils.getDefaultBitWidth(frequency);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task is added through the normal addTask path, so a new AllTask is
                    // dropped while an equal one is still queued.
                    CubeManager.getCubeManager().addTask(new AllTask());
                }
            }, beginDate, period);
            this.timerList.add(timer);
        }

    }

    /**
     * Returns at once. The started thread sets the query engine state, reloads column caches for
     * the analysis packs and then queues a CheckTask, which reaches the worker through addTask's
     * notify.
     */
    @Override
    public void generateCubes() {
        synchronized (this.cubeThread) {
            (new Thread() {
                @Override
                public void run() {
                    CubeQueryEngine.getInstance().setState((byte) 2);
                    SingleCubeManager.this.loadCurrentTableColumns();
                    SingleCubeManager.this.setStatue((byte) 2);
                    SingleCubeManager.this.addTask(new CheckTask());
                }
            }).start();
        }
    }

    /**
     * Temp output from an earlier run is removed first and engine caches are released before any
     * table is built. Any Throwable is printed and the generating state is restored, so the worker
     * thread keeps running.
     */
    private void scheduleGenerateCubes(boolean isAuto) {
        try {
            this.deleteTempFolder();
            long t;
            System.out.println(this.getCurrentDateTime() + " 开始构建多维数据库");
            CubeQueryEngine.getInstance().releaseAll();
            BILogManager.getInstance().logStart();
            t = System.currentTimeMillis();
            this.setStatue((byte) 1);
            // The returned keys are the configured tables plus linked tables and the login user
            // table. doSthOthers uses them to limit which relations are built.
            Set tableKeys = this.scheduleGenerateBasicTable(isAuto);
            this.doSthOthers(tableKeys, isAuto, t);
        } catch (Throwable e) {
            e.printStackTrace();
            // Repeats the same restoration that doSthOthers performs in its finally block, so a
            // failure during basic table building still leaves the engine state, column caches and
            // status reset.
            BIConnectionManager.getInstance().finishGenerateCubes();
            BIInterfaceAdapter.getBIBusiPackManager().finishGenerateCubes();
            CubeQueryEngine.getInstance().setState((byte) 2);
            this.loadTableColumns(getInstance().getGeneratringObject().getPacks());
            this.reCalculateNodes();
            this.setStatue((byte) 2);
        }

    }

    /**
     * The order of steps matters. generateRelations fills the primary and foreign key maps that
     * gengerateBasicLinkIndex then reads, and the file swap runs only after all index stages. The
     * finally block restores state and reloads columns whether the stages succeed, fail or return
     * early from the catch.
     */
    private void doSthOthers(Set<BITableKey> tableKeys, boolean isAuto, long t) {
        if (tableKeys.isEmpty()) {
            // The single-table path passes an empty set, so the relation stages then cover every
            // table of the current packs, computed by createGenerateTables.
            tableKeys = this.createGenerateTables();
        }

        try {
            HashSet relations = new HashSet();
            BILogManager.getInstance().logRelationStart();
            this.generateRelations(tableKeys, relations);
            this.generateFirstLinkIndex(isAuto, relations);
            this.gengerateBasicLinkIndex(isAuto);
            this.generateLinkedIndex(this.getRelationInUse(), isAuto);
            System.out.println("开始替换旧文件，停止所有分析");
            long begin = System.currentTimeMillis();
            // Cached generating indexes and engine-held indexes are both released, and the engine
            // state is changed, before renameToCurrentDirect swaps the new output into place.
            GeneratingIndexManager.getInstance().releaseAll();
            CubeQueryEngine.getInstance().setState((byte) 1);
            CubeQueryEngine.getInstance().releaseAll();
            this.renameToCurrentDirect();
            System.out.println("替换完成！耗时：" + DateUtils.timeCostFrom(begin));
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        } finally {
            BIConnectionManager.getInstance().finishGenerateCubes();
            BIInterfaceAdapter.getBIBusiPackManager().finishGenerateCubes();
            CubeQueryEngine.getInstance().setState((byte) 2);
            // Column caches are reloaded from the packs in the build snapshot, not from the live
            // configuration.
            this.loadTableColumns(getInstance().getGeneratringObject().getPacks());
            this.reCalculateNodes();
            this.setStatue((byte) 2);
            // The total time is measured from t, which the caller took before basic tables were
            // built, so it covers the whole task.
            System.out.println(this.getCurrentDateTime() + " 构建多维度数据库总计耗时:" + DateUtils.timeCostFrom(t));
            BILogManager.getInstance().logEnd();
        }

    }

    /**
     * A configured relation is used only when both tables have a built index containing the named
     * column, since -1 means the column is missing, and when both table keys are in tableKeys. A
     * direction is added with the distinct field passed first, so a pair where both fields are
     * distinct yields two relations.
     */
    private void generateRelations(Set<BITableKey> tableKeys, HashSet<BITableRelation> relations) {
        Set connections = getInstance().getGeneratringObject().getConnectionSet();
        Map primaryKeysForRelation = getInstance().getGeneratringObject().getPrimaryKeyMap();
        Map foreignKeysForRelation = getInstance().getGeneratringObject().getForeignKeyMap();
        TableIndexProvider indexGetter = GeneratingIndexManager.getInstance();
        Iterator relationIterator = getInstance().getGeneratringObject().getRelationSet().iterator();

        Iterator ite;
        BITableFieldRelation relation;
        while (relationIterator.hasNext()) {
            relation = (BITableFieldRelation) relationIterator.next();
            BITableRelation.BITableField firstField = relation.getFirstField();
            BITableRelation.BITableField secondField = relation.getSecondField();
            // getTableIndex is called again for each condition, and the chain stops at the first
            // null index, before getColumnIndex can be called on it.
            if (indexGetter.getTableIndex(firstField) != null && indexGetter.getTableIndex(secondField) != null
                    && indexGetter.getTableIndex(firstField).getColumnIndex(firstField.getFieldName()) != -1
                    && indexGetter.getTableIndex(secondField).getColumnIndex(secondField.getFieldName()) != -1) {
                boolean hasDistinct = false;
                if (tableKeys.contains(firstField.createKey()) && tableKeys.contains(secondField.createKey())) {
                    if (indexGetter.getTableIndex(firstField).isDistinctColumn(firstField)) {
                        hasDistinct = true;
                        BITableRelation firstToSecond = new BITableRelation(firstField, secondField);
                        relations.add(firstToSecond);
                        this.addKeyToGenerateRelationMap(firstToSecond, connections, primaryKeysForRelation, foreignKeysForRelation);
                    }

                    if (indexGetter.getTableIndex(secondField).isDistinctColumn(secondField)) {
                        hasDistinct = true;
                        BITableRelation secondToFirst = new BITableRelation(secondField, firstField);
                        relations.add(secondToFirst);
                        this.addKeyToGenerateRelationMap(secondToFirst, connections, primaryKeysForRelation, foreignKeysForRelation);
                    }

                    if (!hasDistinct) {
                        // When neither field is distinct, no relation is added for the pair and an
                        // error is logged against the first field.
                        BILogManager.getInstance().error_relation(new ColumnFieldKey(firstField, new BITableRelation[]{new BITableRelation(firstField, secondField)}), firstField.toString() + "与" + secondField.toString() + "均不是distinct的");
                    }
                }
            }
        }

        // Union-relation columns become self-relations from the table's id field to each union
        // column. Unlike the field relations above, they are added only to relations and not to
        // the connection set or the key maps.
        ite = getInstance().getGeneratringObject().getFieldRelation().getFieldUnionRelationIter();

        while (ite.hasNext()) {
            Map.Entry entry = (Map.Entry) ite.next();
            BITableKey key = (BITableKey) entry.getKey();
            if (tableKeys.contains(key)) {
                BIFieldUnionRelation unionRelation = (BIFieldUnionRelation) entry.getValue();
                if (unionRelation != null) {
                    int columnLength = unionRelation.getColumnLength();

                    for (int i = 0; i < columnLength; ++i) {
                        // For a union with 3 columns, this produces 3 relations from the id field
                        // to union column 0, 1 and 2, all within the same table.
                        BITableRelation unionTableRelation = new BITableRelation(key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink(), unionRelation.getIdFieldName(), key.getDbName(), key.getSchema(), key.getTableName(), key.getDBLink(), unionRelation.getFieldName(i));
                        relations.add(unionTableRelation);
                    }
                }
            }
        }

    }

    /**
     * Records the relation in the shared connection set and indexes it under its primary table in
     * one map and under its foreign table in the other. The per-table sets are created lazily the
     * first time a table key appears.
     */
    private void addKeyToGenerateRelationMap(BITableRelation relation, Set<BITableRelation> connections, Map<BITableKey, Set<BITableRelation>> primaryKeysForRelation, Map<BITableKey, Set<BITableRelation>> foreignKeysForRelation) {
        connections.add(relation);
        BITableKey pKey = relation.getPrimaryKey().createKey();
        BITableKey fKey = relation.getForeignKey().createKey();
        Set relations = (Set) primaryKeysForRelation.get(pKey);
        if (relations == null) {
            relations = new HashSet();
            primaryKeysForRelation.put(pKey, relations);
        }

        relations.add(relation);
        relations = (Set) foreignKeysForRelation.get(fKey);
        if (relations == null) {
            relations = new HashSet();
            foreignKeysForRelation.put(fKey, relations);
        }

        relations.add(relation);
    }

    /**
     * Rebuilds analysisTablePackage as a map from table key to the names of every pack that uses
     * the table, and queues one preloading Tableloader per occurrence. For example, table T in
     * packs A and B gives T→{A,B} and two loaders.
     */
    private void loadTableColumns(BIBusiPack[] packs) {
        ArrayList tasks = new ArrayList();
        // The lock is held through the preload below as well, so code that synchronizes on this
        // map waits until the whole reload finishes.
        synchronized (this.analysisTablePackage) {
            this.analysisTablePackage.clear();
            int i = 0;

            for (int end = packs.length; i < end; ++i) {
                BIBusiPack pack = packs[i];
                if (pack != null) {
                    Iterator connencionIte = pack.getConnectionIterator();

                    while (connencionIte.hasNext()) {
                        Map.Entry entry = (Map.Entry) connencionIte.next();
                        String connectionName = (String) entry.getKey();
                        BIBusiTable[] tables = (BIBusiTable[]) entry.getValue();
                        int j = 0;

                        for (int length = tables.length; j < length; ++j) {
                            String tableName = tables[j].getName();
                            String schema = tables[j].getSchema();
                            String dbLink = tables[j].getDBLink();
                            BITableKey tableKey = new BITableKey(connectionName, schema, tableName, dbLink);
                            // Loaders are not deduplicated, so a table listed in several packs or
                            // connections is preloaded once per listing.
                            tasks.add(new Tableloader(connectionName, schema, tableName, dbLink));
                            Set bits = (Set) this.analysisTablePackage.get(tableKey);
                            if (bits == null) {
                                bits = new HashSet();
                                this.analysisTablePackage.put(tableKey, bits);
                            }

                            bits.add(pack.getName());
                        }
                    }
                }
            }

            try {
                IndexUtils.invokeAllFixed(tasks);
            } catch (InterruptedException e) {
                // An interrupted preload sets the query engine state to 0 instead of propagating,
                // and the map stays as filled above.
                CubeQueryEngine.getInstance().setState((byte) 0);
            }
        }

    }

    private void loadCurrentTableColumns() {
        this.loadTableColumns(BIInterfaceAdapter.getBIBusiPackManager().getAllAnalysisUseBIPack());
    }

    /**
     * Builds linked indexes for the relations in use. Keys whose table is not in the snapshot
     * packs for the login user are skipped, and keys with an equal basic relation share one
     * LinkedIndexBuilder. For example, k1 and k2 with the same basic relation plus a different k3
     * give two builders.
     */
    private void generateLinkedIndex(Set<ColumnFieldKey> keys, boolean isAuto) {
        List linkedIndexBuilderList = new ArrayList();
        BIBusiPack[] packs = getInstance().getGeneratringObject().getPacks();
        BILoginUserInfo info = getInstance().getGeneratringObject().getUserInfo();
        long maxTime = System.currentTimeMillis();

        nextKey:
        for (ColumnFieldKey key : keys) {
            if (IndexUtils.containsTableKey(key.createKey(), packs, info)) {
                // keys sharing the same basic relation are handled by one builder
                for (int i = 0; i < linkedIndexBuilderList.size(); ++i) {
                    LinkedIndexBuilder builder;
                    if ((builder = (LinkedIndexBuilder) linkedIndexBuilderList.get(i)).basicRealationEquals(key)) {
                        builder.addColumnFieldKey(key);
                        continue nextKey;
                    }
                }

                // No existing builder matched this key, so it starts a new group that later keys
                // with the same basic relation will join.
                linkedIndexBuilderList.add(new LinkedIndexBuilder(key, isAuto));
            }
        }

        try {
            // The builders run together through invokeAllFixed. An interrupt is only logged, so
            // doSthOthers carries on to the file swap.
            IndexUtils.invokeAllFixed(linkedIndexBuilderList);
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        System.out.println("使用中关联索引准备完毕, 耗时:" + DateUtils.timeCostFrom(maxTime));
    }

    /**
     * Creates one relation index task per relation built by generateRelations and runs them
     * together. An interrupt is logged, not thrown, so later stages still run.
     */
    private void generateFirstLinkIndex(boolean isAuto, HashSet<BITableRelation> relations) {
        System.out.println("准备底层关联索引");
        long maxTime = System.currentTimeMillis();
        Iterator relationIterator = relations.iterator();
        HashSet loaders = new HashSet();

        while (relationIterator.hasNext()) {
            BITableRelation relation = (BITableRelation) relationIterator.next();
            // createTask may return null, and that relation then gets no task here.
            RelationIndexTask task = (new RelationIndexBuilder(relation, isAuto)).createTask();
            if (task != null) {
                loaders.add(task);
            }
        }

        try {
            IndexUtils.invokeAllFixed(loaders);
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        System.out.println("底层关联索引准备完毕, 耗时:" + DateUtils.timeCostFrom(maxTime));
    }

    /**
     * Creates one TableCubeBuilder2 per distinct table across the snapshot packs and hands each
     * builder the primary key map. That map is filled by generateRelations, so this stage must run
     * after it.
     */
    private void gengerateBasicLinkIndex(boolean isAuto) {
        System.out.println("准备基础关联索引");
        List tasks = new ArrayList();
        long maxTime = System.currentTimeMillis();
        Map primaryKeys = getInstance().getGeneratringObject().getPrimaryKeyMap();
        HashSet tableKeys = new HashSet();
        BIBusiPack[] packs = getInstance().getGeneratringObject().getPacks();

        for (BIBusiPack pack : packs) {
            if (pack != null) {
                Iterator connectionIterator = pack.getConnectionIterator();

                while (connectionIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) connectionIterator.next();
                    String connnection = (String) entry.getKey();
                    BIBusiTable[] tables = (BIBusiTable[]) entry.getValue();
                    int i = 0;

                    for (int length = tables.length; i < length; ++i) {
                        String tableName = tables[i].getName();
                        String schema = tables[i].getSchema();
                        String dbLink = tables[i].getDBLink();
                        // Deduplicates by table key, so a table that appears in several packs gets
                        // one builder.
                        if (!tableKeys.contains(new BITableKey(connnection, schema, tableName, dbLink))) {
                            tableKeys.add(new BITableKey(connnection, schema, tableName, dbLink));
                            tasks.add(new TableCubeBuilder2(packs, connnection, schema, tableName, dbLink, isAuto, primaryKeys));
                        }
                    }
                }
            }
        }

        try {
            IndexUtils.invokeAllFixed(tasks);
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        System.out.println("基础关联索引准备完毕, 耗时:" + DateUtils.timeCostFrom(maxTime));
    }

    /**
     * Tables under the mining connection are collected by name into a sorted set, and the other
     * tables are collected as keys. Linked tables are then added, builders fetch all tables in
     * parallel and index them one by one. Finally the login user table and the mining tables are
     * built in order through generateTable.
     */
    private Set<BITableKey> scheduleGenerateBasicTable(boolean isAuto) {
        BIBusiPack[] packs = getInstance().getGeneratringObject().getPacks();
        HashSet generatedTables = new HashSet();
        TreeSet miningTables = new TreeSet();
        HashSet tasks = new HashSet();
        HashSet tableKeys = new HashSet();
        // tableKeys stays the configured set while resultKeys also gains linked tables, so
        // addLinkedTables tests each relation against the configured tables only.
        HashSet resultKeys = new HashSet();

        for (BIBusiPack pack : packs) {
            if (pack != null) {
                Iterator connectionIterator = pack.getConnectionIterator();

                while (connectionIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) connectionIterator.next();
                    String connnection = (String) entry.getKey();
                    BIBusiTable[] tables = (BIBusiTable[]) entry.getValue();
                    // Mining tables are kept out of the parallel builders and built one at a time
                    // through generateTable after the other tables.
                    if (ComparatorUtils.equals(connnection, "__FR_BI_MINING__")) {
                        for (int i = 0; i < tables.length; ++i) {
                            miningTables.add(tables[i].getName());
                        }
                    } else {
                        for (int i = 0; i < tables.length; ++i) {
                            tableKeys.add(new BITableKey(connnection, tables[i].getSchema(), tables[i].getName(), tables[i].getDBLink()));
                            resultKeys.add(new BITableKey(connnection, tables[i].getSchema(), tables[i].getName(), tables[i].getDBLink()));
                        }
                    }
                }
            }
        }

        this.addLinkedTables(tableKeys, resultKeys);
        Iterator keyIterator = resultKeys.iterator();

        while (keyIterator.hasNext()) {
            BITableKey key = (BITableKey) keyIterator.next();
            String tableName = key.getTableName();
            String schema = key.getSchema();
            String dbLink = key.getDBLink();
            String connectionName = key.getDbName();
            // isSchedule is true here, so a table whose update schedule is 1 gets no builder when
            // its existing cube is current.
            this.createMultiThreadTableLoaderList(tasks, generatedTables, isAuto, connectionName, schema, tableName, dbLink, true);
        }

        try {
            System.out.println("开始从数据库取数");
            long begin = System.currentTimeMillis();
            // invokeAllFixed runs every builder's fetch. generateIndexes then runs on this thread
            // in iteration order. An interrupt is logged and skips the remaining index steps.
            IndexUtils.invokeAllFixed(tasks);
            System.out.println("数据库取数完毕, 耗时:" + DateUtils.timeCostFrom(begin));
            BILogManager.getInstance().logIndexStart();
            Iterator taskIterator = tasks.iterator();

            while (taskIterator.hasNext()) {
                TableCubeBuilder builder = (TableCubeBuilder) taskIterator.next();
                builder.generateIndexes();
            }
        } catch (InterruptedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // generatedTables already holds every key handled above, so generateTable skips the login
        // user table if it was one of them.
        this.generateUserInfoBasicTable(generatedTables, isAuto, true);
        Iterator miningIterator = miningTables.iterator();

        while (miningIterator.hasNext()) {
            String tableName = (String) miningIterator.next();
            // Mining tables are built with null schema and dbLink, and with the mining constant as
            // the connection name.
            this.generateTable(generatedTables, isAuto, "__FR_BI_MINING__", (String) null, tableName, (String) null, true);
        }

        BILoginUserInfo info = BIConnectionManager.getInstance().GeneratingUseGetLoginUserInfo();
        if (info != null) {
            // Adding the login user table key lets generateRelations accept relations that involve
            // it.
            resultKeys.add(info.getTableKey());
        }

        return resultKeys;
    }

    /**
     * Collects the same pack tables and linked tables as scheduleGenerateBasicTable but builds
     * nothing. Mining connection tables are kept as ordinary keys here, and the user table comes
     * from the snapshot.
     */
    private Set<BITableKey> createGenerateTables() {
        BIBusiPack[] packs = getInstance().getGeneratringObject().getPacks();
        HashSet tableKeys = new HashSet();
        HashSet resultKeys = new HashSet();

        for (BIBusiPack pack : packs) {
            if (pack != null) {
                Iterator connectionIterator = pack.getConnectionIterator();

                while (connectionIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) connectionIterator.next();
                    String connnection = (String) entry.getKey();
                    BIBusiTable[] tables = (BIBusiTable[]) entry.getValue();

                    for (int i = 0; i < tables.length; ++i) {
                        tableKeys.add(new BITableKey(connnection, tables[i].getSchema(), tables[i].getName(), tables[i].getDBLink()));
                        resultKeys.add(new BITableKey(connnection, tables[i].getSchema(), tables[i].getName(), tables[i].getDBLink()));
                    }
                }
            }
        }

        this.addLinkedTables(tableKeys, resultKeys);
        BILoginUserInfo userInfo = getInstance().getGeneratringObject().getUserInfo();
        if (userInfo != null) {
            resultKeys.add(userInfo.getTableKey());
        }

        return resultKeys;
    }

    /**
     * For each relation with exactly one side inside tableKeys, the outside table key1 is added to
     * resultKeys when some other relation links it to a second inside table. For example, with A
     * and C selected, A–B and B–C add B, while a B linked only to A is not added. Only one hop is
     * followed.
     */
    private void addLinkedTables(HashSet<BITableKey> tableKeys, HashSet<BITableKey> resultKeys) {
        Iterator relationIterator = getInstance().getGeneratringObject().getRelationSet().iterator();

        while (relationIterator.hasNext()) {
            BITableFieldRelation fieldRelation = (BITableFieldRelation) relationIterator.next();
            BITableKey firstKey = fieldRelation.getFirstField().createKey();
            BITableKey secondKey = fieldRelation.getSecondField().createKey();
            boolean containA = tableKeys.contains(firstKey);
            boolean containB = tableKeys.contains(secondKey);
            // Comparing the two booleans is true only when exactly one side of the relation is in
            // the selected tables.
            if (!ComparatorUtils.equals(containA, containB)) {
                // key1 is outside the selected tables, key2 is inside
                BITableKey key1 = containA ? secondKey : firstKey;
                BITableKey key2 = containA ? firstKey : secondKey;
                Iterator ite = getInstance().getGeneratringObject().getRelationSet().iterator();
                HashSet linkedKeys = new HashSet();

                while (ite.hasNext()) {
                    BITableFieldRelation relation = (BITableFieldRelation) ite.next();
                    if (ComparatorUtils.equals(key1, relation.getFirstField().createKey())) {
                        linkedKeys.add(relation.getSecondField().createKey());
                    }

                    if (ComparatorUtils.equals(key1, relation.getSecondField().createKey())) {
                        linkedKeys.add(relation.getFirstField().createKey());
                    }
                }

                // The inside table reached through the current relation is removed, so key1
                // qualifies only through a different inside table.
                linkedKeys.remove(key2);
                Iterator ite1 = linkedKeys.iterator();

                while (ite1.hasNext()) {
                    BITableKey bKey = (BITableKey) ite1.next();
                    if (tableKeys.contains(bKey)) {
                        resultKeys.add(key1);
                    }
                }
            }
        }

    }

    /**
     * Builds the login user table, if one is configured with a key, through the same synchronous
     * path as mining tables.
     */
    private void generateUserInfoBasicTable(Set<BITableKey> generatedTables, boolean isAuto, boolean isScheduleTask) {
        BILoginUserInfo userInfo = getInstance().getGeneratringObject().getUserInfo();
        if (userInfo != null) {
            BITableKey tableKey = userInfo.getTableKey();
            if (tableKey != null) {
                this.generateTable(generatedTables, isAuto, tableKey.getDbName(), tableKey.getSchema(), tableKey.getTableName(), tableKey.getDBLink(), isScheduleTask);
            }
        }

    }

    /**
     * Adds a parallel builder for a table the first time it is seen. canAdd is true when the
     * stored cube is current. A stale cube always gets a full builder. A current cube gets one
     * only when isAuto is set, the update type is not 2 and the schedule check passes, and the
     * builder is incremental when the update type is 1.
     */
    private void createMultiThreadTableLoaderList(HashSet<TableCubeBuilder> tasks, Set<BITableKey> generatedTables, boolean isAuto, String connectionName, String schema, String tableName, String dbLink, boolean isSchedule) {
        String path = IndexUtils.getCubeTablePath(connectionName, schema, tableName, dbLink);
        boolean canAdd = this.checkVersion(false, path, connectionName, schema, tableName, dbLink);
        BITableKey key = new BITableKey(connectionName, schema, tableName, dbLink);
        // The key is marked as generated even when no builder is added below, so later
        // generateTable calls in the same build skip it.
        if (!generatedTables.contains(key)) {
            generatedTables.add(key);
            // The table's temp folder is wiped and recreated for every first-seen table, whether
            // or not a builder follows.
            File tempFolder = new File(IndexUtils.getTempTablePath(connectionName, schema, tableName, dbLink));
            if (tempFolder.exists()) {
                IndexUtils.deleteRecursively(tempFolder);
            }

            tempFolder.mkdirs();
            SingleTableUpdateAction action = BIInterfaceAdapter.getBIBusiPackManager().getSingleTableUpdateAction(key);
            // The previous table version is passed to the builder, and 0 is used when none can be
            // read.
            int oldVersion = getOldVersion(path, connectionName, schema, tableName, dbLink);
            if (!canAdd) {
                // The stored cube is missing, from another cube version, or its columns differ, so
                // a full rebuild is queued even when isAuto is false.
                tasks.add(new TableCubeBuilder(connectionName, schema, tableName, dbLink, oldVersion));
            } else if (isAuto && action.getUpdateType() != 2 && (!isSchedule || action.getUpdateSchedule() != 1)) {
                TableCubeBuilder task;
                if (action.getUpdateType() == 1) {
                    task = new IncrementalCubeBuilder(connectionName, schema, tableName, dbLink, oldVersion);
                } else {
                    task = new TableCubeBuilder(connectionName, schema, tableName, dbLink, oldVersion);
                }

                tasks.add(task);
            }
        }
    }

    /**
     * Returns true when the stored cube is not current, or when the update type is not 2 and, for
     * scheduled runs, the update schedule is not 1. For example, canAdd false gives true whatever
     * the action says.
     */
    private boolean judgeGenerableTable(SingleTableUpdateAction action, boolean isSchedule, boolean canAdd) {
        return action.getUpdateType() != 2 && (!isSchedule || action.getUpdateSchedule() != 1) || !canAdd;
    }

    /**
     * Builds one table synchronously on the caller's thread. A build failure deletes the partial
     * output and logs a table error. The outer catch logs any other Throwable, so one failing
     * table never stops the remaining mining or user tables.
     */
    private void generateTable(Set<BITableKey> generatedTables, boolean isAuto, String connectionName, String schema, String tableName, String dbLink, boolean isSchedule) {
        String legalPath;
        boolean canAdd;
        try {
            legalPath = IndexUtils.getCubeTablePath(connectionName, schema, tableName, dbLink);
            canAdd = this.checkVersion(false, legalPath, connectionName, schema, tableName, dbLink);
            // When isAuto is false, a table whose stored cube is current is left untouched,
            // without even resetting its temp folder.
            if (!isAuto && canAdd) {
                return;
            }

            if (generatedTables.contains(new BITableKey(connectionName, schema, tableName, dbLink))) {
                return;
            }

            int oldVersion = getOldVersion(legalPath, connectionName, schema, tableName, dbLink);
            File tempFolder = new File(IndexUtils.getTempTablePath(connectionName, schema, tableName, dbLink));
            if (tempFolder.exists()) {
                IndexUtils.deleteRecursively(tempFolder);
            }

            tempFolder.mkdirs();
            BITableKey key = new BITableKey(connectionName, schema, tableName, dbLink);
            generatedTables.add(key);
            SingleTableUpdateAction action = BIInterfaceAdapter.getBIBusiPackManager().getSingleTableUpdateAction(key);
            // The temp folder was already reset and the key recorded before this check, so a table
            // that is skipped here still counts as generated.
            if (!this.judgeGenerableTable(action, isSchedule, canAdd)) {
                return;
            }

            TableCubeBuilder task = new TableCubeBuilder(connectionName, schema, tableName, dbLink, oldVersion);
            long t = System.currentTimeMillis();

            try {
                task.generateCube();
                System.out.println("生成：" + connectionName + "." + tableName + "耗时：" + DateUtils.timeCostFrom(t));
            } catch (Exception e) {
                // On failure, the builder's partial output is removed before the error is logged.
                task.delete();
                e.printStackTrace();
                System.out.println("生成：" + connectionName + "." + tableName + " 失败");
                BILogManager.getInstance().error_table(new BITableKey(connectionName, schema, tableName, dbLink), e.getClass().getName() + ":" + e.getMessage());
            } finally {
                // Runs after both success and failure, so the builder's resources are always
                // released.
                task.release();
            }
        } catch (Throwable e) {
            BILogManager.getInstance().error_table(new BITableKey(connectionName, schema, tableName, dbLink), e.getClass().getName() + ":" + e.getMessage());
        }

    }

    /**
     * Reads the table version as the first value of version_table.fcube. A missing file, an empty
     * list or a value that does not parse all give 0.
     */
    public static int getOldVersion(String path, String connectionName, String schema, String tableName, String dbLink) {
        try {
            File versionFile = new File(path, "version_table.fcube");
            if (!versionFile.exists()) {
                return 0;
            } else {
                List values = IndexUtils.readValueList(versionFile);
                return values.isEmpty() ? 0 : Integer.parseInt((String) values.get(0));
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns true only when version_cube.fcube exists, its first value parses and equals
     * CubeGenerator.CUBEVERSION, and checkColumns accepts the stored columns. Any Throwable,
     * including a parse failure, gives false.
     */
    public boolean checkVersion(boolean isAuto, String path, String connectionName, String schema, String tableName, String dbLink) {
        try {
            File versionFile = new File(path, "version_cube.fcube");
            if (!versionFile.exists()) {
                return false;
            } else {
                List values = IndexUtils.readValueList(versionFile);
                // checkColumns runs only when the version matches, so a cube from another version
                // is rejected without reading main.fcube.
                return !values.isEmpty() && Integer.parseInt((String) values.get(0)) == CubeGenerator.CUBEVERSION ? this.checkColumns(isAuto, path, connectionName, schema, tableName, dbLink) : false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Fills usingFields with the column names the stored cube must still have usable. For ordinary
     * tables these come from usable pack fields, related columns, group targets, formula targets
     * and union fields. When the passed data source equals the login user table key, every base
     * column is required.
     */
    private void checkColumnsItem(boolean isAuto, String path, String connectionName, String schema, String tableName, String dbLink, HashSet<String> usingFields, BIDataSource tableKey, BITable table, BIFieldGroupRelation[] groupRelations, BIFieldFormulaRelation[] formulaRelations, BIFieldUnionRelation unionRelation) {
        BILoginUserInfo userInfo = getInstance().getGeneratringObject().getUserInfo();
        BIBusiPack[] packes;
        // userInfo is taken from the build snapshot, so this helper needs object to be set before
        // it is called.
        if (userInfo == null || !ComparatorUtils.equals(userInfo.getTableKey(), tableKey)) {
            packes = getInstance().getGeneratringObject().getPacks();

            int i;
            for (i = 0; i < packes.length; ++i) {
                // Tables are matched by connection, schema and name across every snapshot pack,
                // and the usable fields of every match are added.
                BIBusiTable busiTable = packes[i].getTableByConnectionNameAndTableName(connectionName, schema, tableName);
                if (busiTable != null) {
                    Iterator iterator = busiTable.getFieldsIterator();

                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        BIBusiField field = (BIBusiField) entry.getValue();
                        if (field.isUsable()) {
                            usingFields.add(field.getFieldName());
                        }
                    }
                }
            }

            Iterator columnIterator = table.getBIColumnIterator();

            while (columnIterator.hasNext()) {
                BIColumn column = (BIColumn) columnIterator.next();
                // A column that takes part in any configured relation or field relation counts as
                // used even if no pack lists it as usable.
                if (IndexUtils.containsFieldRelation(connectionName, schema, tableName, dbLink, column.getColumnName(), getInstance().getGeneratringObject().getRelationSet().iterator(), getInstance().getGeneratringObject().getFieldRelation())) {
                    usingFields.add(column.getColumnName());
                }
            }

            for (i = 0; groupRelations != null && i < groupRelations.length; ++i) {
                usingFields.add(groupRelations[i].getTargetFieldName());
            }

            for (i = 0; formulaRelations != null && i < formulaRelations.length; ++i) {
                BIFormulaCalculateTarget.Block[] expression = formulaRelations[i].getExpression();

                for (int j = 0; j < expression.length; ++j) {
                    // Only target blocks of a formula expression name a column. Other blocks are
                    // ignored.
                    if (expression[j].isTarget()) {
                        usingFields.add(expression[j].getValue());
                    }
                }
            }

            if (unionRelation != null) {
                String[] usedFieldNames = unionRelation.getUsedFieldNames();

                for (i = 0; i < usedFieldNames.length; ++i) {
                    usingFields.add(usedFieldNames[i]);
                }
            }

        } else {
            Iterator columnIterator = table.getBIColumnIterator();

            while (columnIterator.hasNext()) {
                // All columns of the login user table are required, whether or not a pack uses
                // them.
                usingFields.add(((BIColumn) columnIterator.next()).getColumnName());
            }

        }
    }

    /**
     * Deletes the whole temp tree under the environment path, so output left by an earlier build
     * is gone before a new one starts.
     */
    @Override
    public void deleteTempFolder() {
        String path = FRContext.getCurrentEnv().getPath() + BIConstant.CUBEINDEX.BASEPATH + "_temp";
        IndexUtils.deleteRecursively(new File(path));
    }

    /**
     * Compares the stored column list in main.fcube with the current source table and the
     * added-column configuration. It returns false when anything would make the stored cube
     * unusable, and any exception is logged and also gives false.
     */
    private boolean checkColumns(boolean isAuto, String path, String connectionName, String schema, String tableName, String dbLink) {
        try {
            File mainFile = new File(path, "main.fcube");
            List lines = IndexUtils.readValueList(mainFile);
            Iterator lineIterator = lines.iterator();
            ArrayList columns = new ArrayList();

            JSONObject json;
            while (lineIterator.hasNext()) {
                String line = (String) lineIterator.next();
                json = new JSONObject(line);
                BIDataColumn column = new BIDataColumn();
                column.parseJSON(json);
                column.setDbName(connectionName);
                column.setSchema(schema);
                columns.add(column);
            }

            // The source is opened with the isAuto flag that checkVersion passed in, and its base
            // table defines the expected base columns.
            BIDataSource source = BIAbstractDataSource.createBIDataSource(connectionName, schema, tableName, dbLink, isAuto);
            BITable table = source.getBaseBITable();
            int baseColumnLength = table.getBIColumnLength();
            int totalColumnLength = baseColumnLength;
            BIAddedColumns fieldRelation = getInstance().getGeneratringObject().getFieldRelation();
            BIFieldGroupRelation[] groupRelations = fieldRelation.getFieldGroupRelation(connectionName, schema, tableName, dbLink);
            if (groupRelations != null) {
                // The expected count is the base columns plus every group, formula and union
                // column. For example, 5 base columns, 2 group columns and 1 formula column give
                // 8.
                totalColumnLength = baseColumnLength + groupRelations.length;
            }

            BIFieldFormulaRelation[] formulaRelations = fieldRelation.getFieldFormulaRelation(connectionName, schema, tableName, dbLink);
            if (formulaRelations != null) {
                totalColumnLength += formulaRelations.length;
            }

            BIFieldUnionRelation unionRelation = fieldRelation.getFieldUnionRelation(connectionName, schema, tableName, dbLink);
            if (unionRelation != null) {
                totalColumnLength += unionRelation.getColumnLength();
            }

            // With 8 expected columns and only 7 stored, the cube is rejected. Stored columns
            // beyond the expected count are not checked.
            if (columns.size() < totalColumnLength) {
                return false;
            } else {
                HashSet usingFields = new HashSet();
                this.checkColumnsItem(isAuto, path, connectionName, schema, tableName, dbLink, usingFields, source, table, groupRelations, formulaRelations, unionRelation);
                int start = 0;

                for (int i = 0; i < baseColumnLength; ++i) {
                    BIDataColumn column = (BIDataColumn) columns.get(i);
                    // Base columns must appear in the same order and with the same names as in the
                    // source table.
                    if (!ComparatorUtils.equals(column.getFieldName(), table.getBIColumn(i).getColumnName())) {
                        return false;
                    }

                    // A column stored as unusable that is now needed forces a rebuild.
                    if (!column.isUsable() && usingFields.contains(column.getFieldName())) {
                        return false;
                    }

                    // The stored type is compared with the type derived from the source column's
                    // SQL type through its Java class.
                    if (column.getType() != BIDataUtils.checkColumnTypeFromClass(BIDataUtils.checkColumnClassTypeFromSQL(table.getBIColumn(i).getType()))) {
                        return false;
                    }
                }

                // added columns are stored after the base columns: group, formula, then union
                int offset = start + baseColumnLength;
                if (groupRelations != null) {
                    for (int i = 0; i < groupRelations.length; ++i) {
                        // With 5 base columns, the group columns are read from positions 5 and 6,
                        // and the formula column then starts at offset 7.
                        if (((BIDataColumn) columns.get(offset + i)).isColumnChanged(groupRelations[i])) {
                            return false;
                        }
                    }

                    offset += groupRelations.length;
                }

                if (formulaRelations != null) {
                    for (int i = 0; i < formulaRelations.length; ++i) {
                        BIDataColumn column = (BIDataColumn) columns.get(offset + i);
                        if (!ComparatorUtils.equals(column.getFieldName(), formulaRelations[i].getFieldName())) {
                            return false;
                        }

                        // A formula column must keep both its field name and its class type.
                        if (!ComparatorUtils.equals(column.getClassType(), formulaRelations[i].getColumnType())) {
                            return false;
                        }
                    }

                    offset += formulaRelations.length;
                }

                if (unionRelation != null) {
                    for (int i = 0; i < unionRelation.getColumnLength(); ++i) {
                        // Each union column must match by name, and every one must carry the union
                        // relation's current changed-hash value.
                        if (!ComparatorUtils.equals(((BIDataColumn) columns.get(offset + i)).getFieldName(), unionRelation.getFieldName(i))
                                || ((BIDataColumn) columns.get(offset + i)).getColumnChangedHashCode() != unionRelation.getColumnChangedHashCode()) {
                            return false;
                        }
                    }

                    offset += unionRelation.getColumnLength();
                }

                return true;
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Exposes the live queue iterator, which reflects concurrent adds and removals as the queue
     * allows.
     */
    public Iterator<CubeTask> getWaitingTaskIterator() {
        return this.generater.iterator();
    }

    /**
     * Clears pending work and stops the worker. The interrupt is sent while holding the monitor
     * and wakes the worker from a wait, and the loop then ends at its next check of stop.
     */
    @Override
    protected void envChange() {
        this.generater.clear();
        this.cubeThread.stop = true;
        synchronized (this.cubeThread) {
            this.cubeThread.interrupt();
        }
    }

    @Override
    public boolean checkVersion(boolean isAuto, String path, String connectionName, String schema, String tableName, String dbLink, BIBusiPack[] packs) {
        // This overload with packs always reports the cube as not current.
        return false;
    }

    /**
     * An empty configured path counts as valid. Otherwise the folder is created if missing, and
     * the result is whether it exists afterwards, so a folder that cannot be created gives false.
     */
    public boolean checkCubePath() {
        if (!StringUtils.isEmpty(BIInterfaceAdapter.getBIBusiPackManager().getCubePath())) {
            File cubeFolder = new File(BIInterfaceAdapter.getBIBusiPackManager().getCubePath());
            if (!cubeFolder.exists()) {
                cubeFolder.mkdirs();
            }
            return cubeFolder.exists();
        }
        return true;
    }

    /**
     * Moves the cube files to a new path while the engine is in state 1 and released. The finally
     * block always restores state 2 and reloads columns from the live analysis packs. The method
     * returns true whether or not the move threw.
     */
    public boolean resetCubePath(String path) {
        try {
            CubeQueryEngine.getInstance().setState((byte) 1);
            CubeQueryEngine.getInstance().releaseAll();
            this.renameToNewDirect(path);
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        } finally {
            CubeQueryEngine.getInstance().setState((byte) 2);
            getInstance().loadTableColumns(BIBusiPackManager.getInstance().getAllAnalysisUseBIPack());
            this.reCalculateNodes();
        }
        return true;
    }

    /**
     * Reports the generating status kept by the superclass.
     */
    public boolean checkCubeStatus() {
        return this.isCubeGenerating();
    }

    /**
     * Preloads one table index into the query engine when run through invokeAllFixed.
     */
    private class Tableloader implements Callable {
        private String connectionName;
        private String tableName;
        private String schema;
        private String dbLink;

        private Tableloader(String connectionName, String schema, String tableName, String dbLink) {
            this.connectionName = connectionName;
            this.tableName = tableName;
            this.schema = schema;
            this.dbLink = dbLink;
        }

        @Override
        public Object call() throws Exception {
            try {
                // Requesting the index is the whole job here. The returned index is not used, and
                // any Throwable is absorbed, so the result is always null.
                CubeQueryEngine.getInstance().getTableIndexByKey(this.connectionName, this.schema, this.tableName, this.dbLink);
            } catch (Throwable e) {
                // a table that fails to preload is skipped
            }

            return null;
        }
    }

    private class CubeThread extends Thread {
        /**
         * Volatile so that the stop flag set by envChange on another thread is seen by the loop.
         */
        private volatile boolean stop = false;

        private CubeThread() {
        }

        @Override
        public void run() {
            taskLoop:
            while (!this.stop) {
                // The size is checked again under the monitor. addTask adds first and then
                // notifies under the same lock, so a task that arrives between the two checks is
                // either seen here or wakes the wait.
                if (SingleCubeManager.this.generater.size() == 0) {
                    synchronized (SingleCubeManager.this.cubeThread) {
                        try {
                            if (SingleCubeManager.this.generater.size() == 0) {
                                this.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt restarts the loop, so the stop flag is re-read before
                            // any work is done.
                            continue;
                        }
                    }
                }

                // While the cube path is invalid, the worker waits for a notify, such as the one
                // from addTask, and checks again. Once the path is valid, the loop restarts so the
                // queue is re-examined.
                while (!SingleCubeManager.this.checkCubePath()) {
                    synchronized (SingleCubeManager.this.cubeThread) {
                        try {
                            System.out.println("cube路径不正确");
                            this.wait();
                        } catch (InterruptedException e) {
                            continue taskLoop;
                        }
                    }

                    if (SingleCubeManager.this.checkCubePath()) {
                        continue taskLoop;
                    }
                }

                // The head is only peeked, so it stays queued until a branch below removes it.
                CubeTask head = SingleCubeManager.this.generater.peek();
                if (head == null) {
                    // The queue can be empty here after removeTask or envChange emptied it.
                    continue;
                }

                // A run of single-table tasks is drained into one group task. Tasks of that type
                // added during the build are drained too. The relation stages then run once with
                // an empty key set and isAuto false.
                if (head.getTaskType() == CubeTask.SINGLE_TABLE) {
                    SingleCubeManager.this.setStatue((byte) 1);
                    long begin = System.currentTimeMillis();
                    SingleTableGroupTask task = new SingleTableGroupTask();
                    task.start();
                    // The group task, not the queued tasks, becomes the running task, and start is
                    // called on it before it is published.
                    SingleCubeManager.this.generatingTask = task;
                    // The snapshot must be set before the tables are built, because checkVersion
                    // and checkColumns read it through getInstance.
                    SingleCubeManager.this.object = this.createCubeGeneratingObjects();
                    try {
                        // Each call drains the current head run and builds it. Its returned keys
                        // are added to the group task.
                        task.addAllTable(this.generateTables(this.getSingleTableTasks()));

                        // Keeps draining while new single-table tasks sit at the head, so they
                        // join this group instead of starting a new one.
                        while (SingleCubeManager.this.generater.size() > 0 && SingleCubeManager.this.generater.peek().getTaskType() == CubeTask.SINGLE_TABLE) {
                            task.addAllTable(this.generateTables(this.getSingleTableTasks()));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Runs even if table building threw, so the relation stages and state
                    // restoration still happen.
                    SingleCubeManager.this.doSthOthers(new HashSet(), false, begin);
                } else {
                    // Every other task type is polled and built in full. isAuto is true only for
                    // ALL, so a CHECK task rebuilds only tables whose stored cube is not current.
                    SingleCubeManager.this.generatingTask = SingleCubeManager.this.generater.poll();
                    SingleCubeManager.this.generatingTask.start();
                    SingleCubeManager.this.object = this.createCubeGeneratingObjects();
                    SingleCubeManager.this.scheduleGenerateCubes(SingleCubeManager.this.generatingTask.getTaskType() == CubeTask.ALL);
                }

                // The task is ended and recorded as generated before generatingTask is cleared, so
                // a reader never sees both fields without the finished task.
                SingleCubeManager.this.generatingTask.end();
                SingleCubeManager.this.generatedTask = SingleCubeManager.this.generatingTask;
                SingleCubeManager.this.generatingTask = null;
            }

        }

        /**
         * Takes the packs, pack group, login user info, field relations and relation set from the
         * managers at task start. The connection set and key maps start empty and are filled by
         * generateRelations.
         */
        private CubeGeneratingObjects createCubeGeneratingObjects() {
            CubeGeneratingObjects ob = new CubeGeneratingObjects();
            ob.setPacks(BIInterfaceAdapter.getBIBusiPackManager().getCurrentPackage4Generating());
            ob.setPackGroup(BIInterfaceAdapter.getBIBusiPackManager().getCurrentPackageGroup4Generating());
            ob.setUserInfo(BIConnectionManager.getInstance().GeneratingUseGetLoginUserInfo());
            ob.setFieldRelation(BIConnectionManager.getInstance().GeneratingUseGetFieldRelation());
            ob.setRelationSet(BIConnectionManager.getInstance().GeneratingUseSettingUseTableFieldRelation());
            ob.setConnectionSet(new HashSet());
            ob.setPrimaryKeyMap(new HashMap());
            ob.setForeignKeyMap(new HashMap());
            return ob;
        }

        /**
         * Polls consecutive SINGLE_TABLE tasks from the head and stops at the first task of
         * another type, which stays queued. Each polled task is cast to SingleTableTask.
         */
        private List<SingleTableTask> getSingleTableTasks() {
            ArrayList tables = new ArrayList();

            while (SingleCubeManager.this.generater.size() != 0 && SingleCubeManager.this.generater.peek().getTaskType() == CubeTask.SINGLE_TABLE) {
                tables.add((SingleTableTask) SingleCubeManager.this.generater.poll());
            }

            return tables;
        }

        /**
         * Builds only the tables named by the given tasks, with isAuto true and isSchedule false.
         * It does no linked-table expansion and does not build the login user table. Mining tables
         * are built one by one after the parallel builders.
         */
        private Set<BITableKey> generateTables(List<SingleTableTask> tasks) {
            HashSet generatedTables = new HashSet();
            TreeSet miningTables = new TreeSet();
            HashSet tableBuilders = new HashSet();
            HashSet tableKeys = new HashSet();
            Iterator ite = tasks.iterator();

            while (ite.hasNext()) {
                SingleTableTask task = (SingleTableTask) ite.next();
                BITableKey key = task.getTableKey();
                // Mining tasks are recognised by connection name and kept by table name only,
                // sorted, for the synchronous path below.
                if (ComparatorUtils.equals(key.getDbName(), "__FR_BI_MINING__")) {
                    miningTables.add(key.getTableName());
                } else {
                    tableKeys.add(key);
                }
            }

            Iterator keyIterator = tableKeys.iterator();

            while (keyIterator.hasNext()) {
                BITableKey key = (BITableKey) keyIterator.next();
                String tableName = key.getTableName();
                String schema = key.getSchema();
                String dbLink = key.getDBLink();
                String connectionName = key.getDbName();
                // A table whose stored cube is current still gets a builder here when its update
                // type allows it, because isAuto is true.
                SingleCubeManager.this.createMultiThreadTableLoaderList(tableBuilders, generatedTables, true, connectionName, schema, tableName, dbLink, false);
            }

            try {
                System.out.println("开始从数据库取数");
                long begin = System.currentTimeMillis();
                // As in scheduleGenerateBasicTable, fetches run together and indexes are then
                // built one by one on this thread. An interrupt is logged and skips the remaining
                // index steps.
                IndexUtils.invokeAllFixed(tableBuilders);
                System.out.println("数据库取数完毕, 耗时:" + DateUtils.timeCostFrom(begin));
                BILogManager.getInstance().logIndexStart();
                Iterator builderIterator = tableBuilders.iterator();

                while (builderIterator.hasNext()) {
                    TableCubeBuilder builder = (TableCubeBuilder) builderIterator.next();
                    builder.generateIndexes();
                }
            } catch (InterruptedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }

            Iterator miningIterator = miningTables.iterator();

            while (miningIterator.hasNext()) {
                String tableName = (String) miningIterator.next();
                // The same generatedTables set is passed on, so a mining table already handled in
                // this call is skipped.
                SingleCubeManager.this.generateTable(generatedTables, true, "__FR_BI_MINING__", (String) null, tableName, (String) null, false);
            }

            return generatedTables;
        }
    }
}
