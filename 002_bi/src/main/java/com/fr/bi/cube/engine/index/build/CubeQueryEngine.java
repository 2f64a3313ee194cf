/*
 * Answers cube queries by turning summary targets and dimensions into grouped trees of nodes, then
 * merging them and computing calculated targets on the merged result. collectTargets first gathers
 * the explicit targets, their calculation dependencies and the targets used by dimensions. Each
 * calculation key of each target then gets its column keys and a filter after privilege checks,
 * and getOrCreateGroup fetches or builds a shared GroupHolder through the GroupManager cache.
 * Paged views use buildGroupKeys and buildPageProvider to obtain a cached PageProvider, whose
 * cursors choose the row slice for each page. The engine is a singleton whose table-index access
 * blocks until the state reaches 2; an environment change releases it, and waitOn lets threads
 * sleep until the ready signal or a release.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cluster.BIClusterManager;
import com.fr.bi.cluster.engine.index.loader.ClusterCubeReadingTableIndexLoader;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.group.GroupHolder;
import com.fr.bi.cube.engine.group.IndexWriter;
import com.fr.bi.cube.engine.base.ValueCreater;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.calculator.key.cal.BICalculatorTargetKey;
import com.fr.bi.cube.engine.calculator.key.single.CountKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.ColumnkeyGVIGetter;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.TraversalAction;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.cube.engine.result.CrossExpander;
import com.fr.bi.cube.engine.result.CrossHeader;
import com.fr.bi.cube.engine.result.DiskBaseRootNode;
import com.fr.bi.cube.engine.result.NewCrossRoot;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.result.NodeExpander;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.CrossCalculatorKey;
import com.fr.bi.cube.engine.store.DateColumnKey;
import com.fr.bi.cube.engine.store.GroupKey;
import com.fr.bi.cube.engine.store.GroupManager;
import com.fr.bi.cube.engine.store.PageGroupKey;
import com.fr.bi.cube.engine.store.PageProvider;
import com.fr.bi.cube.engine.store.StringColumnKey;
import com.fr.bi.cube.engine.store.UserRightColumnKey;
import com.fr.bi.data.BIAbstractFieldDefine;
import com.fr.bi.data.BITableDefine;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.mining.alg.preprocessing.Node2Instances;
import com.fr.bi.mining.general.MiningStream;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.filter.value.date.DateKeyTargetFilterValue;
import com.fr.bi.report.data.filter.value.date.DateRange;
import com.fr.bi.report.data.filter.value.string.StringINFilterValue;
import com.fr.bi.report.data.target.BICounterTarget;
import com.fr.bi.report.data.target.BIDimensionTarget;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.data.target.cal.BICalculateTarget;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.bi.report.widget.BISumaryWidget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Singleton engine reached through getInstance. It serves table indexes by delegating to whichever
 * loader the constructor picked, but only after the ready state is set.
 */
public class CubeQueryEngine implements TableIndexProvider {

    /**
     * Read and replaced only inside the static synchronized getInstance and releaseInstance, so
     * both share the class lock. It is null after a release, which makes the next getInstance
     * build a fresh engine and choose the loader again.
     */
    private static CubeQueryEngine instance;
    /**
     * Volatile so that threads polling in getTableIndex and checking in waitOn see setState's
     * write without taking a lock. It starts at 0, which getTableIndex treats as not ready.
     */
    private volatile byte state = 0;
    /**
     * Chosen once in the constructor from the cluster setting; it stays fixed for this instance's
     * lifetime.
     */
    private TableIndexProvider indexLoader;
    /**
     * Monitors registered by waitOn and woken by notifyWaiters. The list object is also the lock
     * that guards its own contents.
     */
    private List<Object> waiters = new ArrayList<Object>();
    /**
     * Measured in megabytes and compared with IndexUtils.getAvailableMemoryMB by
     * releaseIfOverThreshold.
     */
    private static int memoryThreshold = 128;

    public byte getState() {
        return state;
    }

    /**
     * Any value is stored, but only 2 wakes the registered waiters. Setting 2 again later wakes
     * whatever registered since the previous round.
     */
    public void setState(byte state) {
        this.state = state;
        // 2 表示数据已就绪
        if (state == 2) {
            notifyWaiters();
        }
    }

    /**
     * Returns at once when the state is already 2, otherwise when notifyWaiters runs or the thread
     * is interrupted; an interrupt ends the wait silently.
     */
    public void waitOn(Object obj) {
        // Holding obj's monitor while registering and checking the state keeps a ready signal from
        // being lost. If setState(2) lands after the check, notifyWaiters must acquire obj to call
        // notifyAll, and it can only do so once wait has released it. If the copy in notifyWaiters
        // ran before the add, the volatile state was already 2 and the check returns at once.
        synchronized (obj) {
            synchronized (waiters) {
                waiters.add(obj);
            }
            if (state == 2) {
                return;
            }
            try {
                obj.wait();
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * Takes a snapshot and clears the list under the list lock, then notifies outside it. The
     * waiters lock is therefore never held while taking each object's monitor, and objects
     * registered after the snapshot wait for the next round. Null entries are skipped.
     */
    private void notifyWaiters() {
        List<Object> copy;
        synchronized (waiters) {
            copy = new ArrayList<Object>(waiters);
            waiters.clear();
        }
        Iterator<Object> iter = copy.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (o != null) {
                synchronized (o) {
                    o.notifyAll();
                }
            }
            iter.remove();
        }
    }

    static {
        // Registered once when the class loads, so every environment change discards the current
        // singleton and its caches.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                releaseInstance();
            }
        });
    }

    /**
     * Protected, so outside subclasses create instances only through getInstance. The cluster
     * check runs once here, which means switching cluster mode needs releaseInstance before it
     * takes effect.
     */
    protected CubeQueryEngine() {
        if (BIClusterManager.getInstance().useCluster()) {
            indexLoader = ClusterCubeReadingTableIndexLoader.getInstance();
        } else {
            indexLoader = DefaultTableIndexCache.getInstance();
        }
    }

    //切换上下文时，释放所有缓存并唤醒等待的线程
    public static synchronized void releaseInstance() {
        // Once the reference is cleared, the next getInstance returns an engine whose state is 0
        // again. getTableIndex on that engine blocks until setState(2) is called on the new
        // instance.
        if (instance != null) {
            instance.releaseAll();
        }
        instance = null;
    }

    public static synchronized CubeQueryEngine getInstance() {
        if (instance == null) {
            instance = new CubeQueryEngine();
        }
        return instance;
    }

    /**
     * Releases when getAvailableMemoryMB() is at or below memoryThreshold, which is 128.
     */
    public void releaseIfOverThreshold() {
        // Both the table-index caches and the group manager's cached groups are dropped together,
        // so group holders are not kept over indexes that were just released.
        if (IndexUtils.getAvailableMemoryMB() <= memoryThreshold) {
            releaseAllCaches();
            GroupManager.getGroupManager().release();
        }
    }

    /**
     * Clears both the local and the cluster loader whichever one indexLoader points to, so it acts
     * the same in either mode.
     */
    public void releaseAllCaches() {
        DefaultTableIndexCache.getInstance().releaseAll();
        ClusterCubeReadingTableIndexLoader.getInstance().releaseAll();
    }

    @Override
    public TableIndex getTableIndex(BITableDefine table) {
        // Polls every 10 ms with no timeout until the state reaches 2; interrupts are swallowed,
        // so an interrupted caller keeps waiting. Every index lookup in this class passes through
        // here, including the ColumnKey overloads used by loadGroup2 and expandNode.
        while (state != 2) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {

            }
        }
        return indexLoader.getTableIndex(table);
    }

    /**
     * Builds a BITableKey from the four strings and goes through the same ready wait as
     * getTableIndex.
     */
    public TableIndex getTableIndexByKey(String json, String schema, String tableName, String biVersion) {
        return getTableIndex(new BITableKey(json, schema, tableName, biVersion));
    }

    /**
     * Passes the field's database name, schema, table name and DB link, in that order, to
     * getTableIndexByKey. It then asks the resulting index for the field's column position by
     * field name.
     */
    public int getColumnIndex2(BIAbstractFieldDefine column) {
        return getTableIndexByKey(column.getDbName(), column.getSchema(), column.getTableName(), column.getDBLink()).getColumnIndex(column.getFieldName());
    }

    /**
     * Wraps the field together with its resolved column position; the lookup waits for the ready
     * state like any index access.
     */
    public ColumnKey createColumnKey2(BIAbstractFieldDefine column) {
        int columnIndex = getColumnIndex2(column);
        return new TableColumnKey(column, columnIndex);
    }


    /**
     * A null key returns whatever getChilds gives for the parent. Any other key returns a list
     * holding zero or one child, depending on whether getChild finds a match.
     */
    private static List<Node> getChildNodes(Node parent, Object key) {
        List<Node> children = new ArrayList<Node>();
        if (key == null) {
            children = parent.getChilds();
        } else {
            Node child = parent.getChild(key);
            if (child != null) {
                children.add(child);
            }
        }
        return children;
    }


    /**
     * Passes straight through to buildExpandedNode. An end of -1 there means the whole tree, and
     * anything else selects a slice.
     */
    private Node buildNode(ColumnKey[] relations, BITargetKey calTarget,
                           ColumnkeyGVIGetter filterIndex, int start, int end, boolean isExpand, NodeExpander childExpander) {
        return buildExpandedNode(relations, calTarget, filterIndex, start, end, isExpand, childExpander);
    }

    /**
     * Each key is cloned, and getRelationList is then called on the clone with the target table,
     * its result discarded; the caller's keys are never passed to getRelationList here. The output
     * has the same length and order as the input. Every entry is dereferenced, so the array must
     * not hold nulls.
     */
    public ColumnKey[] resolveKeys(ColumnKey[] relationKeys, BITableKey targetKey) {
        ColumnKey[] ret = new ColumnKey[relationKeys.length];
        for (int i = 0; i < relationKeys.length; i++) {
            ret[i] = (ColumnKey) relationKeys[i].clone();
            ret[i].getRelationList(targetKey);
        }
        return ret;
    }

    /**
     * The group-key layout is slot 0 for a UserRightColumnKey over the filter and target table,
     * then the resolved relation keys. For two dimensions that gives an array of 3. The holder
     * comes from a shared cache, so the root is read under its lock.
     */
    private DiskBaseRootNode buildRootNode(ColumnKey[] relations, BITargetKey calTarget,
                                           ColumnkeyGVIGetter filterIndex) {
        BITableKey targetKey = calTarget.createKey();
        ColumnKey[] relationKeys = resolveKeys(relations, targetKey);
        ColumnKey[] groupKeys = new ColumnKey[relationKeys.length + 1];
        groupKeys[0] = new UserRightColumnKey(filterIndex, calTarget.createKey());
        System.arraycopy(relationKeys, 0, groupKeys, 1, relationKeys.length);
        GroupHolder holder = getOrCreateGroup(relationKeys, targetKey, filterIndex, groupKeys);
        synchronized (holder) {
            return holder.getRootNode(calTarget);
        }
    }

    /**
     * Uses the same target table and the same group-key array that getOrCreateGroup passes to
     * GroupManager. The key therefore identifies the same grouping without building a holder, and
     * PageProvider lookups use it.
     */
    private GroupKey createGroupKey(ColumnKey[] relations, BITargetKey calTarget, ColumnkeyGVIGetter filterIndex) {
        BITableKey targetKey = calTarget.createKey();
        ColumnKey[] relationKeys = resolveKeys(relations, targetKey);
        ColumnKey[] groupKeys = new ColumnKey[relationKeys.length + 1];
        groupKeys[0] = new UserRightColumnKey(filterIndex, calTarget.createKey());
        System.arraycopy(relationKeys, 0, groupKeys, 1, relationKeys.length);
        return new GroupKey(targetKey, groupKeys);
    }

    /**
     * The x and y arrays each get their own UserRightColumnKey at slot 0, both built from the same
     * filter and target table. For 2 x and 1 y dimensions the arrays have lengths 3 and 2.
     */
    private CrossCalculatorKey createCrossCalculatorKey(final ColumnKey[] xDimensionKeys, final ColumnKey[] yDimensionKeys, BITargetKey calTarget, final ColumnkeyGVIGetter filterIndex) {
        BITableKey targetKey = calTarget.createKey();
        ColumnKey[] xKeys = resolveKeys(xDimensionKeys, targetKey);
        ColumnKey[] xGroupKeys = new ColumnKey[xKeys.length + 1];
        xGroupKeys[0] = new UserRightColumnKey(filterIndex, calTarget.createKey());
        System.arraycopy(xKeys, 0, xGroupKeys, 1, xKeys.length);
        ColumnKey[] yKeys = resolveKeys(yDimensionKeys, targetKey);
        ColumnKey[] yGroupKeys = new ColumnKey[yKeys.length + 1];
        yGroupKeys[0] = new UserRightColumnKey(filterIndex, calTarget.createKey());
        System.arraycopy(yKeys, 0, yGroupKeys, 1, yKeys.length);
        return new CrossCalculatorKey(targetKey, xGroupKeys, yGroupKeys);
    }

    private Node buildExpandedNode(final ColumnKey[] relations, BITargetKey calTarget,
                                   final ColumnkeyGVIGetter filterIndex, int start, int end, boolean isExpand, NodeExpander layerExpander) {

        BITableKey targetKey = calTarget.createKey();
        ColumnKey[] relationKeys = resolveKeys(relations, targetKey);
        ColumnKey[] groupKeys = new ColumnKey[relationKeys.length + 1];
        groupKeys[0] = new UserRightColumnKey(filterIndex, calTarget.createKey());
        System.arraycopy(relationKeys, 0, groupKeys, 1, relationKeys.length);
        GroupHolder holder = getOrCreateGroup(relationKeys, targetKey, filterIndex, groupKeys);
        // GroupHolder instances are shared through the GroupManager cache across requests, so
        // reading a node is serialised per holder. With end at -1 the whole node is returned.
        // Otherwise start and end go to getNode with the layer expander; in the paged callers, end
        // carries the page's row count, position(start) minus position(start-1).
        synchronized (holder) {
            if (end == -1) {
                return holder.getNode(calTarget);
            } else {
                return holder.getNode(start, end, calTarget, layerExpander);
            }

        }

    }

    /**
     * createNewObject runs only on a cache miss. When available memory is below 64 MB after building
     * the holder, all caches are released and the new holder is still returned.
     */
    private GroupHolder getOrCreateGroup(final ColumnKey[] relations, final BITableKey targetKey, final ColumnkeyGVIGetter filterIndex, ColumnKey[] groupKeys) {
        return GroupManager.getGroupManager().getGroup(targetKey, groupKeys, new ValueCreater<GroupHolder>() {
            @Override
            public GroupHolder createNewObject() {
                // The holder is built from the unresolved relations, while the cache key passed to
                // getGroup holds the resolved clones.
                GroupHolder holder = new GroupHolder(targetKey, relations, filterIndex);
                if (IndexUtils.getAvailableMemoryMB() < 64) {
                    CubeQueryEngine.getInstance().releaseAllCaches();
                    GroupManager.getGroupManager().release();
                }
                return holder;
            }
        });
    }


    public CubeCollectionGetter loadGroup2(ColumnKey groupColumn, BITableKey relationTargetTable) {
        // The ColumnKey itself is used as the table definition, so this waits for the ready state.
        // Its relation path to relationTargetTable decides which table the group collection is
        // expressed against.
        TableIndex tableIndex = getTableIndex(groupColumn);
        return tableIndex.loadGroup(groupColumn, groupColumn.getRelationList(relationTargetTable));
    }

    public CubeCollectionGetter loadGroupWithoutRelation(ColumnKey groupColumn) {
        TableIndex tableIndex = getTableIndex(groupColumn);
        // An empty relation array groups the column within its own table, with no join to another
        // table.
        return tableIndex.loadGroup(groupColumn, new BITableRelation[0]);
    }

    public GroupValueIndex getDateNullIndex2(ColumnKey column, BITableKey relationTargetTable) {
        TableIndex tableIndex = getTableIndex(column);
        // The relation path maps the date-null rows of the column onto relationTargetTable's rows.
        return tableIndex.getDateNullIndex(column.getRelationList(relationTargetTable), column.getColumnIndex());
    }

    public GroupValueIndex getDateRangeIndex(ColumnKey column, BITableKey relationTargetTable, DateRange range) {
        TableIndex tableIndex = getTableIndex(column);
        // A null range means no date filtering: every row that is shown is returned.
        if (range == null) {
            return tableIndex.getAllShowIndex();
        } else {
            return tableIndex.getDateRangeFilterIndex(column, column.getRelationList(relationTargetTable), range);
        }
    }


    public Node buildSummaryNode(BISumaryTarget[] targets, BIDimension[] xDims,
                                 BIDimension[] yDims, BISumaryTarget[] filters, int start, boolean isLeftExpand, BITargetBind binding,
                                 String sessionID) {
        // With dimensions but no usable first target, only the dimension tree is built, fully
        // expanded. The session check then happens inside buildWidgetNode instead of below.
        if (xDims != null && xDims.length > 0 && (targets == null || targets.length == 0 || targets[0] == null)) {
            //仅维度拖拽时
            return buildWidgetNode(null, xDims, NodeExpander.ALL_EXPANDER, start, binding, sessionID);
        }

        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        // Only design sessions carry the filter and privilege data used below; any other session
        // type, including a missing one, is rejected.
        if (!(sessionIDInfor instanceof BIDesignSessionIDInfo)) {
            throw new NoneAccessablePrivilegeException();
        }
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) sessionIDInfor;
        // The list can be longer than targets: calculation dependencies and targets that
        // dimensions use, found by name in filters, are appended.
        BISumaryTarget[] t = collectTargets(xDims, targets, filters);
        int targetLen = t.length;
        int dimensionLen = xDims.length;
        List<Node> subNodes = new ArrayList<Node>();
        List<TargetGettingKey> targetKeys = new ArrayList<TargetGettingKey>();
        LinkedList<TargetGettingKey> baseTargetKeys = new LinkedList<TargetGettingKey>();
        LinkedList<TargetGettingKey> calculateTargetKeys = new LinkedList<TargetGettingKey>();
        for (int i = 0; i < targetLen; i++) {
            // A fresh relations array for each target. Slots for null dimensions stay null.
            ColumnKey[] relations = new ColumnKey[dimensionLen];
            BISumaryTarget target = t[i];
            if (target == null) {
                continue;
            }
            BITargetKey tk = target.createSumaryKey();
            TargetGettingKey key = null;
            // Both branches build the same key. The branch only decides whether the target waits
            // in the calculated list for the second phase or counts as a base target.
            if (tk instanceof BICalculatorTargetKey) {
                key = new TargetGettingKey(tk, target.getName());
                calculateTargetKeys.add(key);
            } else {
                key = new TargetGettingKey(tk, target.getName());
                baseTargetKeys.add(key);
            }
            // One target can expand into several calculation keys, and each gets its own tree that
            // is merged later. A null array means this target adds no tree, although a calculated
            // one stays queued.
            BITargetKey[] keys = tk.createCalcualteTargets();
            if (keys == null) {
                continue;
            }
            for (BITargetKey k : keys) {
                BIDimensionTarget xTarget = (BIDimensionTarget) target;
                // The target's own privilege is checked again for every calculation key, and any
                // failure aborts the whole request.
                if (!xTarget.selfAccessablePrivilege(info)) {
                    throw new NoneAccessablePrivilegeException();
                }
                for (int j = 0; j < dimensionLen; j++) {
                    BIDimension e = xDims[j];
                    if (e == null) {
                        continue;
                    }
                    if (!xTarget.hasAccessablePrivilege(e, info)) {
                        throw new NoneAccessablePrivilegeException();
                    }
                    relations[j] = xTarget.createColumnKey(e);
                }

                ColumnKey[] filterDimensions = new ColumnKey[yDims.length];
                // Every y dimension is privilege-checked too, so a y dimension the target can't
                // access aborts the call even though only x dimensions shape the tree.
                for (int j = 0; j < yDims.length; j++) {
                    BIDimension e = yDims[j];
                    if (e == null) {
                        continue;
                    }
                    if (!xTarget.hasAccessablePrivilege(e, info)) {
                        throw new NoneAccessablePrivilegeException();
                    }
                    filterDimensions[j] = xTarget.createColumnKey(e);
                }

                // The session filter for the x column keys and the key's table is narrowed by the
                // binding's filter when a binding exists.
                ColumnkeyGVIGetter filterGvi = info.createFilterGvi(relations, k.createKey(), xTarget, null);
                if (binding != null) {
                    filterGvi = filterGvi.AND(binding.createFilterIndex(k.createKey(), sessionID));
                }
                boolean isExpand = true;
                targetKeys.add(new TargetGettingKey(k, target.getName()));
                // An end of -1 builds the full unpaged tree with no expander, whatever start
                // holds.
                subNodes.add(getInstance().buildNode(relations, k, filterGvi, start, -1, isExpand, null));
            }


        }
        //合并所有的节点
        Node root = IndexUtils.mergeNodes(subNodes.toArray(new Node[subNodes.size()]),
                targetKeys.toArray(new TargetGettingKey[targetKeys.size()]));

        // The calculated targets are evaluated to a fixed point. Each pass computes those whose
        // inputs are already in readyKeys. When a pass makes no progress, every remaining one is
        // computed in list order regardless, which ends the loop. For example, if C uses B and B
        // uses base A, the first pass computes B and the second computes C; a cycle C↔D is forced
        // in one sweep.
        int lastSize = calculateTargetKeys.size();
        Set<TargetGettingKey> readyKeys = new HashSet<TargetGettingKey>(targetKeys);

        //计算计算指标
        while (calculateTargetKeys.size() != 0 && root != null) {
            Iterator<TargetGettingKey> iterator = calculateTargetKeys.iterator();
            while (iterator.hasNext()) {
                TargetGettingKey tp = iterator.next();
                if (((BICalculatorTargetKey) tp.getTargetKey()).isAllFieldsReady(readyKeys)) {
                    ((BICalculatorTargetKey) tp.getTargetKey()).calCalculateTarget(root);
                    readyKeys.add(tp);
                    iterator.remove();
                }
            }
            int size = calculateTargetKeys.size();
            if (lastSize == size) {
                Iterator<TargetGettingKey> iterator2 = calculateTargetKeys.iterator();
                while (iterator2.hasNext()) {
                    TargetGettingKey tp = iterator2.next();
                    ((BICalculatorTargetKey) tp.getTargetKey()).calCalculateTarget(root);
                    readyKeys.add(tp);
                    iterator2.remove();
                }
            } else {
                lastSize = size;
            }
        }

        // No base tree was built (mergeNodes gave null), so an empty placeholder node is returned
        // instead.
        if (root == null) {
            return new Node(null, null);
        }
        // The mining preview attaches the model's prediction to each leaf, and only for class flag
        // 0. The leaves are reached by following first children and then siblings. The offset is
        // the attribute count minus the leaf's summary count; with 5 attributes, 3 summaries and
        // pid 4, summary index 2 is read.
        if (info.isMiningPreviewed()) {
            MiningStream stream = info.getMiningStream();
            int pid = stream.getPID();
            double[] actualValue = stream.outputInstances()[pid];//取出预测目标的原始列
            double[] predictValue = stream.outputPrediction();
            int[] attrClass = stream.getAttrClass();
            int classFlag = attrClass[pid];
            if (classFlag == 0) {
                Node leaf = root;
                while (!leaf.isEmptyChilds()) { //叶子节点
                    leaf = leaf.getFirstChild();
                }
                int predicionLength = leaf.getSumarySize();// 获得预测目标个数
                int offset = attrClass.length - predicionLength; //偏移量,挑出指定预测目标
                int valueIndex = 0;
                Number leafNum = leaf.getSumaryValue(pid - offset);
                double leafValue = -1;
                if (leafNum != null) {
                    leafValue = leafNum.doubleValue();
                } else {
                    leafValue = actualValue[valueIndex];
                }

                // Scans forward through the original values of the predicted attribute until it
                // meets the leaf's value. A null summary takes the current row, so it matches at
                // once. The leaves must follow the row order; a value with no later match runs
                // past the array end and throws.
                while (leafValue != actualValue[valueIndex]) {
                    valueIndex++;
                }

                leaf.addSummaryValue("预测值", predictValue[valueIndex]);
                valueIndex++;

                while (leaf.getSibling() != null) {
                    leaf = leaf.getSibling();
                    Number num = leaf.getSumaryValue(pid - offset);
                    if (num != null) {
                        leafValue = num.doubleValue();
                    } else {
                        leafValue = actualValue[valueIndex];
                    }
                    while (leafValue != actualValue[valueIndex]) {
                        valueIndex++;
                    }
                    leaf.addSummaryValue("预测值", predictValue[valueIndex]);
                    valueIndex++;
                }
            }
        }
        return root;

    }

    /**
     * 统计表缓存Page计算方法
     */
    public NewCrossRoot buildCrossRoot(BISumaryTarget[] targets, BIDimension[] xDims, BIDimension[] yDims,
                                       HashSet<GroupKey> groupKeys, BISumaryTarget[] filters, int start, BITargetBind binding,
                                       String sessionID, CrossExpander expander, PageProvider pageProvider) {

        // Only design sessions pass; they supply the filters and privileges used below.
        SessionIDInfor sessionIDInfo = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(sessionIDInfo instanceof BIDesignSessionIDInfo)) {
            throw new NoneAccessablePrivilegeException();
        }
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) sessionIDInfo;
        BISumaryTarget[] t = collectTargets(xDims, targets, filters);
        int targetLen = t.length;
        int xDimensionLen = xDims.length;
        int yDimensionLen = yDims.length;
        List<NewCrossRoot> subNodes = new ArrayList<NewCrossRoot>();
        List<TargetGettingKey> targetKeys = new ArrayList<TargetGettingKey>();
        LinkedList<TargetGettingKey> baseTargetKeys = new LinkedList<TargetGettingKey>();
        LinkedList<TargetGettingKey> calculateTargetKeys = new LinkedList<TargetGettingKey>();

        NewCrossRoot root = null;
        //如果没有指标的拖拽，指标结果为空，只生成XRoot的rowHeader和YRoot的colHeader
        if (targetLen == 0) {
            IndexWriter indexWriter = new IndexWriter();
            Node xRoot = null;
            if (start < 1) {
                xRoot = getInstance().buildWidgetNode(null, xDims, NodeExpander.ALL_EXPANDER, -1, binding, sessionID);
            } else {
                xRoot = getInstance().buildWidgetNode(null, xDims, NodeExpander.ALL_EXPANDER, start, binding, sessionID);
            }


            Node yRoot = getInstance().buildWidgetNode(null, yDims, NodeExpander.ALL_EXPANDER, -1, binding, sessionID);


            root = new NewCrossRoot(xRoot.createCrossHeader(), yRoot.createCrossHeader());
            indexWriter.cacheCrossRoot(start, root, null, CrossExpander.ALL_EXPANDER);

        } else {
            for (int i = 0; i < targetLen; i++) {
                ColumnKey[] relations = new ColumnKey[xDimensionLen];
                ColumnKey[] filterLations = new ColumnKey[yDimensionLen];
                BISumaryTarget target = t[i];
                if (target == null) {
                    continue;
                }
                BITargetKey tk = target.createSumaryKey();
                TargetGettingKey key = null;
                if (tk instanceof BICalculatorTargetKey) {
                    key = new TargetGettingKey(tk, target.getName());
                    calculateTargetKeys.add(key);
                } else {
                    key = new TargetGettingKey(tk, target.getName());
                    baseTargetKeys.add(key);
                }
                BITargetKey[] keys = tk.createCalcualteTargets();
                if (keys == null) {
                    continue;
                }
                for (BITargetKey k : keys) {
                    BIDimensionTarget xTarget = (BIDimensionTarget) target;
                    if (!xTarget.selfAccessablePrivilege(info)) {
                        throw new NoneAccessablePrivilegeException();
                    }


                    // x keys fill the front slots and y keys the back slots. With 2 x and 1 y
                    // dimensions, slots 0 and 1 hold x and slot 2 holds y. A null dimension leaves
                    // its slot null.
                    ColumnKey[] totalGKeys = new ColumnKey[xDimensionLen + yDimensionLen];
                    for (int j = 0; j < xDimensionLen; j++) {
                        BIDimension e = xDims[j];

                        if (e == null) {
                            continue;
                        }
                        if (!xTarget.hasAccessablePrivilege(e, info)) {
                            throw new NoneAccessablePrivilegeException();
                        }
                        relations[j] = xTarget.createColumnKey(e);

                        totalGKeys[j] = relations[j];
                    }

                    for (int j = 0; j < yDimensionLen; j++) {
                        BIDimension e = yDims[j];
                        if (e == null) {
                            continue;
                        }
                        if (!xTarget.hasAccessablePrivilege(e, info)) {
                            throw new NoneAccessablePrivilegeException();
                        }
                        filterLations[j] = xTarget.createColumnKey(e);

                        totalGKeys[xDimensionLen + j] = filterLations[j];
                    }

                    // Building the filter from both axes' keys lets the dimension filters of rows
                    // and columns both narrow the target's rows.
                    ColumnkeyGVIGetter filterGvi = info.createFilterGvi(totalGKeys, k.createKey(), xTarget, null);
                    if (binding != null) {
                        filterGvi = filterGvi.AND(binding.createFilterIndex(k.createKey(), sessionID));
                    }
                    boolean isExpand = true;
                    targetKeys.add(new TargetGettingKey(k, target.getName()));

                    // The group key uses only the x relations, matching how the page provider's
                    // groups are keyed. pageProvider.get runs even when start is below 1, so the
                    // provider must be non-null in every call.
                    GroupKey groupKey = getInstance().createGroupKey(relations, k, filterGvi);

                    IndexUtils.PageCursor pageCursor = pageProvider.get(groupKey);// 取出此次总表缓存的页码
                    // Both header sets go into the key, so each combination of target, axes and
                    // filter gets its own cached IndexWriter.
                    CrossCalculatorKey crossCalculatorKey = createCrossCalculatorKey(relations, filterLations, k, filterGvi);

                    //根据指标获取交叉表计算的IndexWriter
                    IndexWriter crossCalclator = GroupManager.getGroupManager().getCrossCalclator(crossCalculatorKey, new ValueCreater<IndexWriter>() {
                        @Override
                        public IndexWriter createNewObject() {
                            //构造缓存对象的方法
                            return new IndexWriter();
                        }
                    });

                    //根据页码，给交叉表的IndexWriter中设置交叉表的缓存
                    Node xRoot = null;
                    Node yRoot = null;
                    NewCrossRoot crossRoot;
                    // A cross root already cached for this page is reused. Otherwise both header
                    // trees are built and combined.
                    if (crossCalclator.getCrossRoot(start) != null) {
                        crossRoot = crossCalclator.getCrossRoot(start);
                    } else {
                        // Pages start at 1. For start 2, with getPosition(1) = 40 and
                        // getPosition(2) = 80, the x tree is asked for start 40 with 40 as the end
                        // argument.
                        if (start < 1) {//按照不分页展开的方式
                            // The row tree is expanded with the expander's Y side, and the column
                            // tree below with its X side.
                            xRoot = getInstance().buildNode(relations, k, filterGvi, start, -1, isExpand, expander.getYExpander());
                        } else {
                            xRoot = getInstance().buildNode(relations, k, filterGvi,
                                    pageCursor.getPosition(start - 1), pageCursor.getPosition(start) - pageCursor.getPosition(start - 1), isExpand, expander.getYExpander());
                        }

                        // The column tree is never paged: an end of -1 always yields the full set
                        // of column headers.
                        yRoot = getInstance().buildNode(filterLations, k, filterGvi, start, -1, isExpand, expander.getXExpander());

                        // Each tree takes its parent's column-key filter getter, so the returned
                        // nodes must have a parent.
                        xRoot.setGetter(xRoot.getParent().getCKGVIgetter());
                        yRoot.setGetter(yRoot.getParent().getCKGVIgetter());

                        crossRoot = new NewCrossRoot(xRoot.createCrossHeader(), yRoot.createCrossHeader());
                    }
                    // Runs on both a cache hit and a miss, storing the root under the page number
                    // together with the calculation key and the expander.
                    crossCalclator.cacheCrossRoot(start, crossRoot, k, expander);
                    subNodes.add(crossRoot);
                }
            }
            root = IndexUtils.mergeCrossRoots(subNodes.toArray(new NewCrossRoot[subNodes.size()]),
                    targetKeys.toArray(new TargetGettingKey[targetKeys.size()]));
        }

        // The same fixed-point evaluation as in buildSummaryNode, except that each calculated
        // target is applied across the header tree by calculateCrossTarget.
        int lastSize = calculateTargetKeys.size();
        Set<TargetGettingKey> readyKeys = new HashSet<TargetGettingKey>(targetKeys);

        //计算计算指标
        while (calculateTargetKeys.size() != 0 && root != null) {

            Iterator<TargetGettingKey> iterator = calculateTargetKeys.iterator();
            while (iterator.hasNext()) {
                TargetGettingKey tp = iterator.next();
                if (((BICalculatorTargetKey) tp.getTargetKey()).isAllFieldsReady(readyKeys)) {
                    calculateCrossTarget((BICalculatorTargetKey) tp.getTargetKey(), root, tp);
                    readyKeys.add(tp);
                    iterator.remove();
                }
            }
            int size = calculateTargetKeys.size();
            if (lastSize == size) {
                Iterator<TargetGettingKey> iterator2 = calculateTargetKeys.iterator();
                while (iterator2.hasNext()) {
                    TargetGettingKey tp = iterator2.next();
                    calculateCrossTarget((BICalculatorTargetKey) tp.getTargetKey(), root, tp);
                    readyKeys.add(tp);
                    iterator2.remove();
                }
            } else {
                lastSize = size;
            }
        }

        // Two empty headers stand in when nothing was merged, so callers always get a root.
        if (root == null) {
            root = new NewCrossRoot(new CrossHeader(null, null, null), new CrossHeader(null, null, null));
        }

        return root;
    }

    private void calculateCrossTarget(BICalculatorTargetKey key, NewCrossRoot root, TargetGettingKey k) {
        // Only the top header tree is walked; the calculated value is computed over its nodes.
        calculateHeaderTarget(key, root.getTop(), k);
    }

    /**
     * Depth-first in preorder: a header's own value is computed before its children, recursing as
     * deep as the header tree goes.
     */
    private void calculateHeaderTarget(BICalculatorTargetKey key, CrossHeader header, TargetGettingKey k) {
        key.calCalculateTarget(header.getValue(), k);
        for (int i = 0; i < header.getChildLength(); i++) {
            calculateHeaderTarget(key, (CrossHeader) header.getChild(i), k);
        }

    }

    public Node buildPredictedNode(String widgetName, BISumaryTarget[] targets, final BIDimension[] xDims,
                                   BIDimension[] yDims, final BISumaryTarget[] filters, final int start, final BITargetBind binding,
                                   final String sessionID, NodeExpander expander) {

        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(sessionIDInfor instanceof BIDesignSessionIDInfo)) {
            throw new NoneAccessablePrivilegeException();
        }
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) sessionIDInfor;

        // The group keys identify the page provider's cache entry. The provider is built only when
        // GroupManager has no entry for this key set.
        HashSet<GroupKey> gKeys = getInstance().buildGroupKeys(targets, xDims, filters, binding, sessionID);
        PageGroupKey pageGroupKey = new PageGroupKey(gKeys);
        PageProvider pageProvider = null;

        pageProvider = GroupManager.getGroupManager().getGroupPages(pageGroupKey, new ValueCreater<PageProvider>() {
            @Override
            public PageProvider createNewObject() {
                return getInstance().buildPageProvider(targets, xDims, filters, binding, sessionID);

            }
        });
        // Stored per widget name, so later calls for this widget can read the page count.
        info.setWidgetTotalPages(widgetName, pageProvider);//设置总页数

        BISumaryTarget[] t = collectTargets(xDims, targets, filters);
        int targetLen = t.length;
        int dimensionLen = xDims.length;
        List<Node> subNodes = new ArrayList<Node>();
        List<TargetGettingKey> targetKeys = new ArrayList<TargetGettingKey>();
        LinkedList<TargetGettingKey> baseTargetKeys = new LinkedList<TargetGettingKey>();
        LinkedList<TargetGettingKey> calculateTargetKeys = new LinkedList<TargetGettingKey>();
        for (int i = 0; i < targetLen; i++) {
            ColumnKey[] relations = new ColumnKey[dimensionLen];
            BISumaryTarget target = t[i];
            if (target == null) {
                continue;
            }
            BITargetKey tk = target.createSumaryKey();

            // The last entry of the collected array becomes the prediction target. Because
            // dependencies and targets used by dimensions are appended after the explicit ones, it
            // may not be the last of the targets argument.
            if (i == targetLen - 1) {//最后一个target为预测
                info.setPredictionTarget(target);
                target.setMiningTarget();
            }

            TargetGettingKey key = null;
            if (tk instanceof BICalculatorTargetKey) {
                key = new TargetGettingKey(tk, target.getName());
                calculateTargetKeys.add(key);
            } else {
                key = new TargetGettingKey(tk, target.getName());
                baseTargetKeys.add(key);
            }
            BITargetKey[] keys = tk.createCalcualteTargets();
            if (keys == null) {
                continue;
            }
            for (BITargetKey k : keys) {
                BIDimensionTarget xTarget = (BIDimensionTarget) target;
                if (!xTarget.selfAccessablePrivilege(info)) {
                    throw new NoneAccessablePrivilegeException();
                }
                for (int j = 0; j < dimensionLen; j++) {
                    BIDimension e = xDims[j];
                    if (e == null) {
                        continue;
                    }
                    if (!xTarget.hasAccessablePrivilege(e, info)) {
                        throw new NoneAccessablePrivilegeException();
                    }
                    relations[j] = xTarget.createColumnKey(e);
                }

                ColumnKey[] filterDimensions = new ColumnKey[yDims.length];
                for (int j = 0; j < yDims.length; j++) {
                    BIDimension e = yDims[j];
                    if (e == null) {
                        continue;
                    }
                    if (!xTarget.hasAccessablePrivilege(e, info)) {
                        throw new NoneAccessablePrivilegeException();
                    }
                    filterDimensions[j] = xTarget.createColumnKey(e);
                }

                ColumnkeyGVIGetter filterGvi = info.createFilterGvi(relations, k.createKey(), xTarget, null);
                if (binding != null) {
                    filterGvi = filterGvi.AND(binding.createFilterIndex(k.createKey(), sessionID));
                }
                boolean isExpand = true;
                targetKeys.add(new TargetGettingKey(k, target.getName()));

                // The paging rules match buildCrossRoot: a start below 1 builds the full tree, and
                // any other start uses the cursor positions of pages start-1 and start.
                GroupKey groupKey = getInstance().createGroupKey(relations, k, filterGvi);
                IndexUtils.PageCursor pageCursor = pageProvider.get(groupKey);
                if (start < 1) {
                    subNodes.add(getInstance().buildNode(relations, k, filterGvi, start, -1, isExpand, expander));
                } else {
                    subNodes.add(getInstance().buildNode(relations, k, filterGvi, pageCursor.getPosition(start - 1),
                            pageCursor.getPosition(start) - pageCursor.getPosition(start - 1), isExpand, expander));
                }
            }

        }
        //合并所有的节点
        Node root = IndexUtils.mergeNodes(subNodes.toArray(new Node[subNodes.size()]),
                targetKeys.toArray(new TargetGettingKey[targetKeys.size()]));

        int lastSize = calculateTargetKeys.size();
        Set<TargetGettingKey> readyKeys = new HashSet<TargetGettingKey>(targetKeys);

        // 判断是否要预测
        if (info.isTargetPredicted()) {
            root = fillPredictionNodes(root, info, xDims, t);
        }

        //计算计算指标
        while (calculateTargetKeys.size() != 0 && root != null) {
            Iterator<TargetGettingKey> iterator = calculateTargetKeys.iterator();
            while (iterator.hasNext()) {
                TargetGettingKey tp = iterator.next();
                if (((BICalculatorTargetKey) tp.getTargetKey()).isAllFieldsReady(readyKeys)) {
                    ((BICalculatorTargetKey) tp.getTargetKey()).calCalculateTarget(root);
                    readyKeys.add(tp);
                    iterator.remove();
                }
            }
            int size = calculateTargetKeys.size();
            if (lastSize == size) {
                Iterator<TargetGettingKey> iterator2 = calculateTargetKeys.iterator();
                while (iterator2.hasNext()) {
                    TargetGettingKey tp = iterator2.next();
                    ((BICalculatorTargetKey) tp.getTargetKey()).calCalculateTarget(root);
                    readyKeys.add(tp);
                    iterator2.remove();
                }
            } else {
                lastSize = size;
            }
        }

        if (root == null) {
            root = new Node(null, null);
        }

        // The difference between prediction and actual value is added only after the calculated
        // targets, and only when a preview is running and a prediction target was set.
        if (info.isMiningPreviewed() && info.isPredictionTarget()) {
            root = applyPrediction(root, info);
        }

        return root;
    }


    // 为一分支添加上预测结果
    public Node fillPredictionNodes(Node root, BIDesignSessionIDInfo info, BIDimension[] dimensions, BISumaryTarget[] tar) {

        // Parallel lists: entry i of the string list maps dimension names to values, and entry i
        // of the number list maps target names to Double values. Both are read as raw HashMaps and
        // cast on each read.
        LinkedList stringValues = info.getStringMaps();
        LinkedList numberValues = info.getNumberMaps();

        Node current = root;
        for (int i = 0; i < stringValues.size(); i++) {
            boolean upChecked = false;
            int flag = -1;      // 结点所在层数
            current = root;
            int j = 0;
            // Root summaries for row i: a name containing "_Prediction" reads the value stored
            // under the part before the suffix, so "Sales_Prediction" reads "Sales". Counters add
            // 1, calculated targets are skipped, and the rest read their own name.
            for (j = 0; j < tar.length; j++) {
                String target = tar[j].getName();
                if (target.contains("_Prediction")) {
                    String originalName = target.split("_Prediction")[0];
                    current.addSummaryValue(new TargetGettingKey(tar[j].createSumaryKey(), target), (Double) ((HashMap) numberValues.get(i)).get(originalName));
                } else if (tar[j] instanceof BICounterTarget) {
                    current.addSummaryValue(new TargetGettingKey(tar[j].createSumaryKey(), target), (double) 1);
                } else if (!(tar[j] instanceof BICalculateTarget)) {
                    current.addSummaryValue(new TargetGettingKey(tar[j].createSumaryKey(), target), (Double) ((HashMap) numberValues.get(i)).get(target));
                }
            }

            // Descends one dimension level per step; flag is the current depth and chooses the
            // dimension whose value row i must match.
            while (!current.isEmptyChilds()) {    // 直到叶子结点
                current = current.getFirstChild();
                flag += 1;
                String dimensionName = dimensions[flag].getName();
                String currentData;
                currentData = (String) current.getData();
                // Steps through siblings until the node's data equals row i's value for this
                // dimension. The data is cast to String, so only string-valued levels can be
                // compared.
                while (!ComparatorUtils.equals(currentData, ((HashMap)stringValues.get(i)).get(dimensionName))) {        // 判断数据是否相同
                    // 如果数据不同，则判断兄弟结点是否有空
                    if (current.getSibling() != null) {
                        current = current.getSibling();
                    } else {    // 如果兄弟结点为空，则新建结点作为兄弟
                        // With no matching sibling, a new sibling is attached under the same
                        // parent, and a chain is then built down to the last dimension. For 3
                        // dimensions, a miss at depth 1 adds the depth-1 node and one child at
                        // depth 2.
                        Node newNode = new Node(dimensions[flag].createColumnKey(null), ((HashMap)stringValues.get(i)).get(dimensionName));
                        current.setSibling(newNode);
                        current.getParent().addChild(newNode);
                        newNode.setParent(current.getParent());
                        for (j = 0; j < tar.length; j++) {
                            String target = tar[j].getName();
                            if (target.contains("_Prediction")) {
                                String originalName = target.split("_Prediction")[0];
                                newNode.addSummaryValue(new TargetGettingKey(tar[j].createSumaryKey(), target), (Double) ((HashMap) numberValues.get(i)).get(originalName));
                            } else if (tar[j] instanceof BICounterTarget) {
                                newNode.addSummaryValue(new TargetGettingKey(tar[j].createSumaryKey(), target), (double) 1);
                            } else if (!(tar[j] instanceof BICalculateTarget)) {
                                newNode.addSummaryValue(new TargetGettingKey(tar[j].createSumaryKey(), target), (Double) ((HashMap) numberValues.get(i)).get(target));
                            }
                        }
                        current = newNode;
                        upChecked = true;   // 说明从哪向下添加
                        while (flag < dimensions.length - 1) {    // 直至维度层次
                            flag += 1;
                            Node newNode2 = new Node(dimensions[flag].createColumnKey(null), ((HashMap)stringValues.get(i)).get(dimensions[flag].getName()));
                            current.addChild(newNode2);
                            newNode2.setParent(current);
                            for (j = 0; j < tar.length; j++) {
                                String target = tar[j].getName();
                                if (target.contains("_Prediction")) {
                                    String originalName = target.split("_Prediction")[0];
                                    newNode2.addSummaryValue(new TargetGettingKey(tar[j].createSumaryKey(), target), (Double) ((HashMap) numberValues.get(i)).get(originalName));
                                } else if (tar[j] instanceof BICounterTarget) {
                                    newNode2.addSummaryValue(new TargetGettingKey(tar[j].createSumaryKey(), target), (double) 1);
                                } else if (!(tar[j] instanceof BICalculateTarget)) {
                                    newNode2.addSummaryValue(new TargetGettingKey(tar[j].createSumaryKey(), target), (Double) ((HashMap) numberValues.get(i)).get(target));
                                }
                            }
                            current = newNode2;
                        }
                        break;
                    }
                }
                // Once a new chain was built, row i is finished and the descent stops.
                if (upChecked == true)  // 说明已经生成链，退出
                    break;

                // A matched node gets every target's value, keyed by the name with "_Prediction"
                // removed. A name without the suffix splits into itself, so "Profit" reads
                // "Profit"; here counters and calculated targets are read from the map as well.
                for (j = 0; j < tar.length; j++) {
                    current.addSummaryValue(new TargetGettingKey(tar[j].createSumaryKey(), tar[j].getName()),
                            (Double) ((HashMap) numberValues.get(i)).get(tar[j].getName().split("_Prediction")[0]));
                }
            }
        }
        return root;
    }


    public Node applyPrediction(Node root, BIDesignSessionIDInfo info) {
        MiningStream stream = info.getMiningStream();
        int pid = stream.getPID();
        double[] actualValue = stream.outputInstances()[pid];//取出预测目标的原始列
        double[] predictValue = stream.outputPrediction();
        int[] attrClass = stream.getAttrClass();
        int classFlag = attrClass[pid];
        // Only class flag 0 is handled; for any other flag the root comes back unchanged.
        if (classFlag == 0) {
            Node leaf = root;
            while (!leaf.isEmptyChilds()) { //叶子节点
                leaf = leaf.getFirstChild();
            }
            int predicionLength = leaf.getSumarySize();
            // The offset is the attribute count minus the leaf's summary count, plus 1, and serves
            // as the number of tree levels compared per leaf. With 4 attributes and 2 summaries, 3
            // levels are compared.
            int offset = attrClass.length - predicionLength + 1; //记录预测目标前一个字段的偏移量
            int valueIndex = 0;
            BISumaryTarget tar = info.getPredictionTarget();
            String targetName = tar.getName();
            TargetGettingKey tag = new TargetGettingKey(tar.createSumaryKey(), targetName);

            // Stores prediction minus actual for the matched row under the prediction target's
            // key.
            valueIndex = findMatchingIndex(leaf, stream, valueIndex, offset);
            leaf.addSummaryValue(tag, predictValue[valueIndex] - actualValue[valueIndex]);//将预测值与实际值的差值存入

            // Moving past the matched row makes each sibling search start after the previous
            // leaf's row, so rows are consumed strictly in order.
            valueIndex++;

            while (leaf.getSibling() != null) {
                leaf = leaf.getSibling();
                valueIndex = findMatchingIndex(leaf, stream, valueIndex, offset);
                leaf.addSummaryValue(tag, predictValue[valueIndex] - actualValue[valueIndex]);//将预测值与实际值的差值存入

                valueIndex++;
            }
        }
        return root;
    }

    /**
     * Builds a code vector from the leaf upward: position length-1 holds the leaf's value index
     * and each lower position holds an ancestor's. It then advances startIndex until column
     * values[i][startIndex] match all positions. For length 2 with vector [0,1], it stops at the
     * first row whose attribute 0 is 0 and attribute 1 is 1.
     */
    private int findMatchingIndex(Node node, MiningStream stream, int startIndex, int length) {
        Node clone = node.createCloneNode(); //不用自己使用的节点
        clone.setParent(node.getParent());
        LinkedList[] attrValues = stream.getAttrValues();
        int[] attrGroup = stream.getAttrGroup();
        double[] filterValue = new double[length];
        double[] mark = new double[length];

        double[][] values = stream.outputInstances();
        int positionIndex = length - 1;
        while (positionIndex >= 0) {
            filterValue[positionIndex] = indexOfValue(clone.getData(), attrValues[positionIndex], attrGroup[positionIndex]);
            positionIndex--;
            clone = clone.getParent();
        }

        for (int i = 0; i < length; i++) {
            mark[i] = values[i][startIndex];
        }
        while (!Arrays.equals(filterValue, mark)) {
            startIndex++;
            for (int i = 0; i < length; i++) {
                mark[i] = values[i][startIndex];
            }
        }

        return startIndex;

    }

    /**
     * DateKeys are turned into text through Node2Instances using the attribute's group, and other
     * values must be Strings. A value missing from the list yields -1.
     */
    private double indexOfValue(Object o, LinkedList<String> attrValues, int group) {
        String temp;
        if ((o instanceof DateKey)) {
            temp = Node2Instances.getDateString(group, (DateKey) o);
        } else {
            temp = (String) o;
        }
        return attrValues.indexOf(temp);
    }


    public Node buildWidgetNode(BISumaryWidget bisw, final BIDimension[] xDims, NodeExpander expander, final int start,
                                final BITargetBind binding, final String sessionID) {

        // A null widget is allowed: the widget name and the pre-calculate flag then default to
        // null and false.
        final String widgetName = (bisw == null ? null : bisw.getWidgetName());
        SessionIDInfor sessionIDInfo = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(sessionIDInfo instanceof BIDesignSessionIDInfo)) {
            throw new NoneAccessablePrivilegeException();
        }
        final BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) sessionIDInfo;
        // The first dimension sets the table, the count key and the grouping, so xDims must hold
        // at least one entry.
        BIDimension e = xDims[0];

        ColumnKey firstRelation = e.createColumnKey(null); //取第一个父节点
        BITableKey tk = firstRelation.createKey();

        CountKey alkey = new CountKey(firstRelation, null);//构造一个虚拟的指标，专门用于求count

        // Starts from the session's table filter. When the session gives null, the binding's
        // filter stands alone; otherwise the two are combined with AND.
        GroupValueIndex filterGvi = info.createFilterGvi(tk);
        if (binding != null) {
            GroupValueIndex bfgvi = binding.createFilterIndex(alkey.createKey(), sessionID);
            if (filterGvi == null) {
                filterGvi = bfgvi;
            } else {
                filterGvi = filterGvi.AND(bfgvi);
            }
        }

        ColumnkeyGVIGetter filterIndex = new ColumnkeyGVIGetter(filterGvi);

        filterIndex.setCalValue(filterGvi);

        ColumnKey[] relationKeys = getInstance().resolveKeys(new ColumnKey[]{firstRelation}, tk);
        // Same shape as the no-target branch of buildGroupKeys, so buildPredictedNode and this
        // method resolve to one PageGroupKey cache entry for a given filter.
        ColumnKey[] groupKeys = new ColumnKey[2];
        groupKeys[0] = new UserRightColumnKey(filterIndex, tk);
        groupKeys[1] = relationKeys[0];
        GroupKey groupKey = new GroupKey(tk, groupKeys);

        HashSet<GroupKey> set = new HashSet<GroupKey>();
        set.add(groupKey);
        PageGroupKey pageGroupKey = new PageGroupKey(set);

        // On a cache miss the provider is built with empty target and filter arrays.
        PageProvider pageProvider = GroupManager.getGroupManager().getGroupPages(
                pageGroupKey, new ValueCreater<PageProvider>() {
                    @Override
                    public PageProvider createNewObject() {
                        return getInstance().buildPageProvider(new BISumaryTarget[0], xDims,
                                new BISumaryTarget[0], binding, sessionID);
                    }
                });
        DiskBaseRootNode dataRoot = pageProvider.getFirst().getRootNode();

        if (!StringUtils.isEmpty(widgetName)) {
            info.setWidgetTotalPages(widgetName, pageProvider);//设置总页数
        }

        // A widget that needs everything pre-calculated ignores start and requests page -1.
        Node xRoot = dataRoot.getNewNodeByPage((bisw == null ? false : bisw.needPreCalculateAll()) ? -1 : start);

        // A start of -1 expands every child. Expansion begins at dimension 1 because level 0
        // already comes from the page root.
        if (start == -1) {
            expandNode(info, xRoot, NodeExpander.ALL_EXPANDER, 1, xDims);
        } else {
            expandNode(info, xRoot, expander, 1, xDims);
        }

        return xRoot;

    }


    private void expandNode(BIDesignSessionIDInfo info, Node node,
                            NodeExpander expander, int currentExpand, BIDimension[] xDims) {
        // Recursion stops when there is no expander or when currentExpand passes the last
        // dimension index. With 3 dimensions, levels 1 and 2 are expanded and level 3 returns.
        if (expander == null || currentExpand > xDims.length - 1) {

            return;
        }
        int k = node.getChildLength();

        // Column keys are built from each dimension alone, with no target, so expansion does not
        // depend on any summary target.
        ColumnKey[] relations = new ColumnKey[xDims.length];
        for (int i = 0; i < xDims.length; i++) {
            BIDimension e = xDims[i];

            ColumnKey r = e.createColumnKey(null);
            relations[i] = r;
        }

        for (int i = 0; i < k; i++) {
            if (!expander.isChildExpand(i)) {
                continue;
            }
            ColumnKey firstRelation = relations[currentExpand];

            CountKey alkey = new CountKey(firstRelation, null);//构造一个虚拟的指标，专门用于求count

            // The session filter for this level's column. When none exists, every shown row of the
            // column's table is used.
            GroupValueIndex filterGvi = info.createFilterGvi(new ColumnKey[]{firstRelation}, alkey.createKey());
            if (filterGvi == null) {
                filterGvi = getInstance().getTableIndex(firstRelation).getAllShowIndex();
            }

            Node currentNode = node.getChild(i);
            Node d = currentNode;
            int di = 0;
            // Walks up from the child, ANDing one filter for each ancestor's value. With
            // currentExpand at 2, the child is matched against dims[1] and its parent against
            // dims[0]; the root, having no parent, adds nothing.
            while (d.getParent() != null) { //条件过滤
                di++;
                ColumnKey dkey = xDims[currentExpand - di].createColumnKey(null);
                Object kdata = d.getData();
                d = d.getParent();

                // Levels with null data, or with no relation path to the count key's table, add no
                // condition.
                if (kdata == null || dkey.getRelationList(alkey.createKey()) == null) {
                    continue;
                }

                // Date values may arrive as JSON, as DateKey or as text. If JSON parsing fails, a
                // blank DateKey is used in the filter. Key types other than date and string add no
                // condition.
                if (dkey instanceof DateColumnKey) {
                    DateKey dk = null;

                    if (kdata instanceof JSONObject) {
                        dk = new DateKey();
                        try {
                            dk.parseJSON((JSONObject) kdata);
                        } catch (Exception e1) {

                        }
                    } else if (kdata instanceof DateKey) {
                        dk = (DateKey) kdata;
                    } else {
                        // 其他情况从字符串解析成DateKey
                        dk = ((DateColumnKey) dkey).getDateValueFromString(kdata.toString());
                    }
                    Set<DateKey> stringValueSet = new HashSet<DateKey>();
                    stringValueSet.add(dk);
                    DateKeyTargetFilterValue dfv = new DateKeyTargetFilterValue(((DateColumnKey) dkey).getGroupDate(), stringValueSet);
                    filterGvi = filterGvi.AND(dfv.createFilterIndex(dkey, alkey.createKey()));

                } else if (dkey instanceof StringColumnKey) {
                    Set stringValueSet = ((StringColumnKey) dkey).createFilterValueSet((String) kdata);
                    StringINFilterValue dfv = new StringINFilterValue(stringValueSet);
                    filterGvi = filterGvi.AND(dfv.createFilterIndex(dkey, alkey.createKey()));
                }
            }

            // When no row passes, a placeholder chain of empty values fills the levels from
            // currentExpand down. With 3 dimensions and currentExpand at 1, that chain is two
            // nodes deep.
            if (filterGvi.isAllEmpty()) {
                currentNode.addChild(buildEmptyChain(relations, relations.length, currentExpand));
                continue;
            }

            // When the filter keeps every row, each value of the column's value map becomes a
            // child directly, with no per-value index check.
            if (filterGvi.get1PostionCount() == filterGvi.getRowCount()) {
                //直接求非重复值即可,不用根据索引求非重复的值
                Iterator iter = firstRelation.createValueMapIterator(alkey.createKey());
                while (iter.hasNext()) {
                    Object v = ((Map.Entry) iter.next()).getKey();
                    currentNode.addChild(new Node(firstRelation, v));
                }
                if (currentNode.getChildLength() == 0) {
                    currentNode.addChild(buildEmptyChain(relations, relations.length, currentExpand));
                } else {
                    expandNode(info, currentNode, expander.getChildExpander(i), currentExpand + 1, xDims);
                }

                continue;
            }
            // For very large groups, the filtered rows are traversed instead. Each non-null row
            // value is collected into a TreeSet ordered by the column's comparator, which removes
            // duplicates.
            if (firstRelation.isSupperLargeGroup()) {
                Set<Object> valueSet = new TreeSet<Object>(firstRelation.getComparator());
                final TableIndex tableIndex = getInstance().getTableIndex(firstRelation);
                final int columnIndex = firstRelation.getColumnIndex();
                filterGvi.Traversal(new TraversalAction() {
                    @Override
                    public void actionPerformed(int[] indexs) {
                        for (int i = 0; i < indexs.length; i++) {
                            Object o = tableIndex.getRowValue(columnIndex, indexs[i]);
                            if (o != null) {
                                valueSet.add(o);
                            }
                        }
                    }
                });
                for (Object o : valueSet) {
                    currentNode.addChild(new Node(firstRelation, o));
                }
                if (currentNode.getChildLength() == 0) {
                    currentNode.addChild(buildEmptyChain(relations, relations.length, currentExpand));
                } else {
                    expandNode(info, currentNode, expander.getChildExpander(i), currentExpand + 1, xDims);
                }

            } else {
                // Otherwise a value is kept only when its row index shares at least one row with
                // the filter. Null values and entries without an index are skipped.
                Iterator iter = firstRelation.createValueMapIterator(alkey.createKey());
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Object v = entry.getKey();
                    if (v == null) {
                        continue;
                    }
                    GroupValueIndex otherGVI = (GroupValueIndex) entry.getValue();
                    if (otherGVI == null || !otherGVI.hasSameValue(filterGvi)) {
                        continue;
                    }
                    currentNode.addChild(new Node(firstRelation, v));
                }
                if (currentNode.getChildLength() == 0) {
                    currentNode.addChild(buildEmptyChain(relations, relations.length, currentExpand));
                } else {
                    expandNode(info, currentNode, expander.getChildExpander(i), currentExpand + 1, xDims);
                }
            }
        }
    }

    /**
     * current must be below len. For len 3 and current 1, it returns a node with the empty value
     * of relations[1] holding a single child with the empty value of relations[2].
     */
    private Node buildEmptyChain(ColumnKey[] relations, int len, int current) {
        if (current == len - 1) {
            return new Node(relations[current], relations[current].createEmptyValue());
        }
        Node n = new Node(relations[current], relations[current].createEmptyValue());
        n.addChild(buildEmptyChain(relations, len, current + 1));
        return n;
    }

    public PageProvider buildPageProvider(final BISumaryTarget[] targets, final BIDimension[] xDims,
                                          final BISumaryTarget[] filters, final BITargetBind binding,
                                          final String sessionID) {

        SessionIDInfor sessionIDInfo = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(sessionIDInfo instanceof BIDesignSessionIDInfo)) {
            throw new NoneAccessablePrivilegeException();
        }
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) sessionIDInfo;
        BISumaryTarget[] t = collectTargets(xDims, targets, filters);
        int targetLen = t.length;
        int dimensionLen = xDims.length;
        Map<GroupKey, DiskBaseRootNode> rootMap = new HashMap<GroupKey, DiskBaseRootNode>();

        // With no targets, one root is built over the first dimension, with a count key standing
        // in as the target.
        if (targetLen == 0) {
            ColumnKey[] relations = new ColumnKey[1];
            BIDimension e = xDims[0];
            relations[0] = e.createColumnKey(null);
            CountKey alkey = new CountKey(relations[0], null);//构造一个虚拟的指标，专门用于求count

            GroupValueIndex filterGvi = info.createFilterGvi(relations, alkey.createKey());
            if (binding != null) {
                GroupValueIndex bfgvi = binding.createFilterIndex(alkey.createKey(), sessionID);
                if (filterGvi == null) {
                    filterGvi = bfgvi;
                } else {
                    filterGvi = filterGvi.AND(bfgvi);
                }
            }
            ColumnkeyGVIGetter filterIndex = new ColumnkeyGVIGetter(filterGvi);
            filterIndex.setCalValue(filterGvi);
            // Each root goes into the map under the same GroupKey that buildGroupKeys produces for
            // the same inputs. That lets pageProvider.get(groupKey) in the paged builders find its
            // cursor.
            rootMap.put(getInstance().createGroupKey(relations, alkey, filterIndex),
                    getInstance().buildRootNode(relations, alkey, filterIndex));
        } else {
            for (int i = 0; i < targetLen; i++) {
                ColumnKey[] relations = new ColumnKey[dimensionLen];
                BISumaryTarget target = t[i];
                if (target == null) {
                    continue;
                }
                BITargetKey[] keys = target.createSumaryKey().createCalcualteTargets();
                if (keys == null) {
                    continue;
                }
                // One root per calculation key. A later put with an equal GroupKey replaces the
                // earlier root.
                for (BITargetKey k : keys) {
                    BIDimensionTarget xTarget = (BIDimensionTarget) target;
                    if (!xTarget.selfAccessablePrivilege(info)) {
                        throw new NoneAccessablePrivilegeException();
                    }
                    for (int j = 0; j < dimensionLen; j++) {
                        BIDimension e = xDims[j];
                        if (e == null) {
                            continue;
                        }
                        if (!xTarget.hasAccessablePrivilege(e, info)) {
                            throw new NoneAccessablePrivilegeException();
                        }
                        relations[j] = xTarget.createColumnKey(e);
                    }

                    ColumnkeyGVIGetter filterGvi = info.createFilterGvi(relations, k.createKey(), xTarget, null);
                    if (binding != null) {
                        filterGvi = filterGvi.AND(binding.createFilterIndex(k.createKey(), sessionID));
                    }
                    rootMap.put(getInstance().createGroupKey(relations, k, filterGvi),
                            getInstance().buildRootNode(relations, k, filterGvi));
                }
            }
        }


        // The per-group roots are combined into one provider whose pages span all of them.
        return IndexUtils.createMergePageProvider(rootMap);
    }

    public HashSet<GroupKey> buildGroupKeys(final BISumaryTarget[] targets, final BIDimension[] xDims,
                                            final BISumaryTarget[] filters, final BITargetBind binding,
                                            final String sessionID) {

        SessionIDInfor sessionIDInfo = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(sessionIDInfo instanceof BIDesignSessionIDInfo)) {
            throw new NoneAccessablePrivilegeException();
        }
        BIDesignSessionIDInfo info = (BIDesignSessionIDInfo) sessionIDInfo;
        BISumaryTarget[] t = collectTargets(xDims, targets, filters);
        int targetLen = t.length;
        int dimensionLen = xDims.length;
        HashSet<GroupKey> gKeys = new HashSet<GroupKey>();
        // The key shape matches buildWidgetNode's: the user-right key over the session's table
        // filter, then the resolved first column key.
        if (targetLen == 0) {
            BIDimension e = xDims[0];
            ColumnKey firstRelation = e.createColumnKey(null); //取第一个父节点
            BITableKey tk = firstRelation.createKey();
            CountKey alkey = new CountKey(firstRelation, null);//构造一个虚拟的指标，专门用于求count
            GroupValueIndex filterGvi = info.createFilterGvi(tk);
            if (binding != null) {
                GroupValueIndex bfgvi = binding.createFilterIndex(alkey.createKey(), sessionID);
                if (filterGvi == null) {
                    filterGvi = bfgvi;
                } else {
                    filterGvi = filterGvi.AND(bfgvi);
                }
            }

            ColumnkeyGVIGetter filterIndex = new ColumnkeyGVIGetter(filterGvi);
            filterIndex.setCalValue(filterGvi);

            ColumnKey[] relationKeys = getInstance().resolveKeys(new ColumnKey[]{firstRelation}, tk);
            ColumnKey[] groupKeys = new ColumnKey[2];
            groupKeys[0] = new UserRightColumnKey(filterIndex, tk);
            groupKeys[1] = relationKeys[0];
            gKeys.add(new GroupKey(tk, groupKeys));
        }
        for (int i = 0; i < targetLen; i++) {
            ColumnKey[] relations = new ColumnKey[dimensionLen];
            BISumaryTarget target = t[i];
            if (target == null) {
                continue;
            }
            BITargetKey[] keys = target.createSumaryKey().createCalcualteTargets();
            if (keys == null) {
                continue;
            }
            for (BITargetKey k : keys) {
                BIDimensionTarget xTarget = (BIDimensionTarget) target;
                if (!xTarget.selfAccessablePrivilege(info)) {
                    throw new NoneAccessablePrivilegeException();
                }
                for (int j = 0; j < dimensionLen; j++) {
                    BIDimension e = xDims[j];
                    if (e == null) {
                        continue;
                    }
                    if (!xTarget.hasAccessablePrivilege(e, info)) {
                        throw new NoneAccessablePrivilegeException();
                    }
                    relations[j] = xTarget.createColumnKey(e);
                }

                ColumnkeyGVIGetter filterGvi = info.createFilterGvi(relations, k.createKey(), xTarget, null);
                if (binding != null) {
                    filterGvi = filterGvi.AND(binding.createFilterIndex(k.createKey(), sessionID));
                }

                // Only the key is built, with no GroupHolder, so the page-provider cache can be
                // checked before any grouping work is done.
                gKeys.add(getInstance().createGroupKey(relations, k, filterGvi));
            }
        }
        return gKeys;
    }


    public Node buildSimpleNode(BISumaryTarget[] targets, BIDimension[] xDims) {
        // Builds the same tree as buildFilteredNode but with no extra filter.
        return buildFilteredNode(targets, xDims, null);
    }

    public Node buildFilteredNode(BISumaryTarget[] targets, BIDimension[] xDims, TargetFilter filter) {

        // The targets array also serves as the filters source, so calculation dependencies and
        // targets used by dimensions must be found among the given targets.
        BISumaryTarget[] t = collectTargets(xDims, targets, targets);
        int targetLen = t.length;
        int dimensionLen = xDims.length;
        List<Node> subNodes = new ArrayList<Node>();
        List<TargetGettingKey> targetKeys = new ArrayList<TargetGettingKey>();
        LinkedList<TargetGettingKey> baseTargetKeys = new LinkedList<TargetGettingKey>();
        LinkedList<TargetGettingKey> calculateTargetKeys = new LinkedList<TargetGettingKey>();
        for (int i = 0; i < targetLen; i++) {
            ColumnKey[] relations = new ColumnKey[dimensionLen];
            BISumaryTarget target = t[i];
            if (target == null) {
                continue;
            }
            BITargetKey tk = target.createSumaryKey();
            TargetGettingKey key = null;
            if (tk instanceof BICalculatorTargetKey) {
                key = new TargetGettingKey(tk, target.getName());
                calculateTargetKeys.add(key);
            } else {
                key = new TargetGettingKey(tk, target.getName());
                baseTargetKeys.add(key);
            }
            BITargetKey[] keys = tk.createCalcualteTargets();
            if (keys == null) {
                continue;
            }
            for (BITargetKey k : keys) {
                BIDimensionTarget xTarget = (BIDimensionTarget) target;
                for (int j = 0; j < dimensionLen; j++) {
                    BIDimension e = xDims[j];
                    if (e == null) {
                        continue;
                    }

                    relations[j] = xTarget.createColumnKey(e);
                }

                // No session or privilege check happens here. Each key gets a fresh
                // BIDesignSessionIDInfo whose filter map holds only the given filter, or is empty
                // when the filter is null.
                BIDesignSessionIDInfo info = new BIDesignSessionIDInfo();
                Map map = new HashMap();
                if (filter != null) {
                    LinkedList list = new LinkedList();
                    list.add(filter);
                    map.put("筛选条件", list);
                }
                info.setFilterMap(map);
                ColumnkeyGVIGetter filterGvi = info.createFilterGvi(relations, k.createKey(), xTarget, null);
                boolean isExpand = true;
                targetKeys.add(new TargetGettingKey(k, target.getName()));
                // Start 0 with end -1 builds the full unpaged tree with no expander.
                subNodes.add(getInstance().buildNode(relations, k, filterGvi, 0, -1, isExpand, null));
            }
        }
        //合并所有的节点
        Node root = IndexUtils.mergeNodes(subNodes.toArray(new Node[subNodes.size()]),
                targetKeys.toArray(new TargetGettingKey[targetKeys.size()]));

        int lastSize = calculateTargetKeys.size();
        Set<TargetGettingKey> readyKeys = new HashSet<TargetGettingKey>(targetKeys);

        //计算计算指标
        while (calculateTargetKeys.size() != 0 && root != null) {
            Iterator<TargetGettingKey> iterator = calculateTargetKeys.iterator();
            while (iterator.hasNext()) {
                TargetGettingKey tp = iterator.next();
                if (((BICalculatorTargetKey) tp.getTargetKey()).isAllFieldsReady(readyKeys)) {
                    ((BICalculatorTargetKey) tp.getTargetKey()).calCalculateTarget(root);
                    readyKeys.add(tp);
                    iterator.remove();
                }
            }
            int size = calculateTargetKeys.size();
            if (lastSize == size) {
                Iterator<TargetGettingKey> iterator2 = calculateTargetKeys.iterator();
                while (iterator2.hasNext()) {
                    TargetGettingKey tp = iterator2.next();
                    ((BICalculatorTargetKey) tp.getTargetKey()).calCalculateTarget(root);
                    readyKeys.add(tp);
                    iterator2.remove();
                }
            } else {
                lastSize = size;
            }
        }

        if (root == null) {
            root = new Node(null, null);
        }
        return root;
    }

    /**
     * Order of the result: explicit targets, deduplicated by name with the first kept, each
     * followed depth-first by its calculation dependencies; then targets used by dimensions,
     * looked up by name in filters. With targets [A, C] where calculated C uses B from filters,
     * the result is [A, C, B]. targets and xDims must be non-null.
     */
    private BISumaryTarget[] collectTargets(BIDimension[] xDims, BISumaryTarget[] targets, BISumaryTarget[] filters) {

        List<BISumaryTarget> targetList = new ArrayList<BISumaryTarget>(targets.length + 1);
        Set<String> targetSet = new HashSet<String>();

        for (int i = 0; i < targets.length; i++) {
            if (targets[i] != null && !targetSet.contains(targets[i].getName())) {
                targetSet.add(targets[i].getName());
                targetList.add(targets[i]);
                if (targets[i] instanceof BICalculateTarget) {
                    collectCalculateTargets(filters, (BICalculateTarget) targets[i], targetSet, targetList);
                }
            }
        }

        for (BIDimension d : xDims) {
            List<String> l = d.getUsedTargets();
            for (int i = 0, len = l.size(); i < len; i++) {
                String name = l.get(i);
                if (targetSet.contains(name)) {
                    continue;
                }
                BISumaryTarget tp = IndexUtils.findByName(name, filters);
                if (tp == null) {
                    continue;
                }
                targetSet.add(tp.getName());
                targetList.add(tp);
                if (tp instanceof BICalculateTarget) {
                    collectCalculateTargets(filters, (BICalculateTarget) tp, targetSet, targetList);
                }
            }
        }

        return targetList.toArray(new BISumaryTarget[targetList.size()]);
    }


    public void collectCalculateTargets(BISumaryTarget[] filters, BICalculateTarget bct,
                                        Set<String> targetSet, List<BISumaryTarget> targetList) {
        // Dependencies are resolved against filters. The shared name set stops any name from being
        // added twice, so a dependency cycle ends instead of recursing forever.
        List<BISumaryTarget> calList = bct.createCalculateUseTarget(filters);
        int calLen = calList.size();
        for (int i = 0; i < calLen; i++) {
            BISumaryTarget cal = calList.get(i);
            if (cal == null) {
                continue;
            }
            if (targetSet.contains(cal.getName())) {
                continue;
            }
            targetSet.add(cal.getName());
            targetList.add(cal);
            if (cal instanceof BICalculateTarget) {
                collectCalculateTargets(filters, (BICalculateTarget) cal, targetSet, targetList);
            }
        }
    }

    public GroupValueIndex createTargetFilterIndex(BIDesignSessionIDInfo info, BIDimension[] dimensions, BIDimensionTarget target,
                                                   BITableKey requireTargetTable, BITargetBind binding, String sessionId) {
        // Null when there are no dimensions or no target; that null is then passed on to
        // createFilterGvi.
        ColumnKey[] keys = createTargetColumnKeys(dimensions, target);
        GroupValueIndex gvi = info.createFilterGvi(keys, requireTargetTable,target,null).getCalValue();
        TargetFilter targetFilter = target.getTargetFilter();
        if (targetFilter != null) {
            // The target's own filter and the binding's filter are ANDed in turn. Whenever the
            // running index is null, the next one replaces it, so the result stays null only when
            // all three are null.
            GroupValueIndex other = targetFilter.createFilterIndex(requireTargetTable.createKey());
            if (gvi == null) {
                gvi = other;
            } else {
                gvi = gvi.AND(other);
            }
        }
        if (binding != null) {
            GroupValueIndex other = binding.createFilterIndex(requireTargetTable.createKey(), sessionId);
            if (gvi == null) {
                gvi = other;
            } else {
                gvi = gvi.AND(other);
            }
        }
        return gvi;
    }

    public GroupValueIndex createDimensionFilterIndex(BIDesignSessionIDInfo info, BIDimension[] dimensions,
                                                      BITableKey requireTargetTable, BITargetBind binding, String sessionId) {
        ColumnKey[] keys = createDimensionColumnKeys(dimensions);
        GroupValueIndex gvi = info.createFilterGvi(keys, requireTargetTable.createKey());
        if (binding != null) {
            // The binding contributes its dimension-specific filter, combined with the same null
            // rules as in createTargetFilterIndex.
            GroupValueIndex other = binding.createFilterIndexForDimension(requireTargetTable, sessionId);
            if (gvi == null) {
                gvi = other;
            } else {
                gvi = gvi.AND(other);
            }
        }
        return gvi;
    }

    private ColumnKey[] createTargetColumnKeys(BIDimension[] dimensions, BIDimensionTarget target) {
        // Any missing input gives null rather than an empty array.
        if (dimensions == null || dimensions.length == 0 || target == null) {
            return null;
        }
        ColumnKey[] keys = new ColumnKey[dimensions.length];
        for (int j = 0, len = dimensions.length; j < len; j++) {
            keys[j] = target.createColumnKey(dimensions[j]);
        }
        return keys;
    }

    private ColumnKey[] createDimensionColumnKeys(BIDimension[] dimensions) {
        if (dimensions == null || dimensions.length == 0) {
            return null;
        }
        ColumnKey[] keys = new ColumnKey[dimensions.length];
        for (int j = 0, len = dimensions.length; j < len; j++) {
            keys[j] = dimensions[j].createColumnKey(null);
        }
        return keys;
    }

    @Override
    public void releaseAll() {
        // Waiters are woken even though the state may not be 2, so waitOn returns without a ready
        // signal. getTableIndex still waits on the state itself.
        releaseAllCaches();
        notifyWaiters();
    }


}
