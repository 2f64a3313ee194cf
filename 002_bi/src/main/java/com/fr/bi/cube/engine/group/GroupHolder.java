/*
 * Groups the rows of one target table level by level along the given dimension columns and builds
 * Node trees from the groups, computing one target value per node. Groups are computed lazily and
 * memoised in the GroupItem tree, so later calls for other targets reuse them. The cache is filled
 * without locking, so callers must lock the holder. The root of each full or paged tree is
 * parented to a shared filter node whose getter exposes the starting rows.
 */
package com.fr.bi.cube.engine.group;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.ColumnkeyGVIGetter;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.result.DiskBaseRootNode;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.cube.engine.result.NodeExpander;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 目标表按各层维度分组的结果：每个分组值对应的行.
 * <p>
 * 下一层的分组在第一次用到时算出，之后不同的指标共用. 调用者需对本对象加锁.
 */
public class GroupHolder {

    private BITableKey targetKey;

    /**
     * 各层维度，已带上到目标表的关联
     */
    private ColumnKey[] relations;

    private GroupItem root;

    /**
     * 本分组的公共根节点，带过滤后可用的行；取出的各棵树的根节点都以它为父节点
     */
    private Node filterNode;

    public GroupHolder(BITableKey targetKey, ColumnKey[] relations, ColumnkeyGVIGetter filterIndex) {
        this.targetKey = targetKey;
        this.relations = relations;
        // Without a filter, or when the filter gives no index, all shown rows of the target table
        // form the starting set.
        GroupValueIndex gvi = filterIndex == null ? null : filterIndex.getCalValue();
        if (gvi == null) {
            gvi = CubeQueryEngine.getInstance().getTableIndex(targetKey).getAllShowIndex();
        }
        root = new GroupItem(null, null, gvi);
        filterNode = new Node(null, null);
        filterNode.setGetter(new ColumnkeyGVIGetter(gvi));
    }

    /**
     * @return 第一层分组，带指标值
     */
    public DiskBaseRootNode getRootNode(BITargetKey calTarget) {
        DiskBaseRootNode node = new DiskBaseRootNode();
        node.setGetter(new ColumnkeyGVIGetter(root.gvi));
        node.addSummaryValue(calTarget, calTarget.calculate(root.gvi));
        // Only the first level is added; these children carry no deeper levels.
        for (GroupItem child : getChildren(root, 0)) {
            node.addChild(createNode(child, calTarget));
        }
        return node;
    }

    /**
     * @return 全部层次的分组，带指标值；根节点的父节点带过滤后可用的行
     */
    public Node getNode(BITargetKey calTarget) {
        // The all-expander keeps descending; recursion stops where a level has no groups, which
        // always happens past the last dimension.
        Node node = createTree(root, 0, calTarget, NodeExpander.ALL_EXPANDER);
        node.setParent(filterNode);
        return node;
    }

    /**
     * @param start     第一层从第几个分组开始
     * @param count     第一层的分组个数
     * @param calTarget 指标
     * @param expander  第一层以下的展开情况，null时只有第一层
     * @return 分组树；根节点的父节点带过滤后可用的行
     */
    public Node getNode(int start, int count, BITargetKey calTarget, NodeExpander expander) {
        Node node = createNode(root, calTarget);
        node.setParent(filterNode);
        List<GroupItem> children = getChildren(root, 0);
        // Pages the first level. Example: start 10 and count 5 with 12 groups give groups 10 and
        // 11, with child expanders 0 and 1. A negative start is raised to 0.
        int end = Math.min(children.size(), start + count);
        for (int i = Math.max(start, 0); i < end; i++) {
            NodeExpander childExpander = expander == null ? null : expander.getChildExpander(i - start);
            node.addChild(createTree(children.get(i), 1, calTarget, childExpander));
        }
        return node;
    }

    private Node createTree(GroupItem item, int depth, BITargetKey calTarget, NodeExpander expander) {
        Node node = createNode(item, calTarget);
        // With no expander, this node stays a leaf even when more levels exist.
        if (expander == null) {
            return node;
        }
        List<GroupItem> children = getChildren(item, depth);
        for (int i = 0; i < children.size(); i++) {
            node.addChild(createTree(children.get(i), depth + 1, calTarget, expander.getChildExpander(i)));
        }
        return node;
    }

    private static Node createNode(GroupItem item, BITargetKey calTarget) {
        Node node = new Node(item.key, item.value);
        node.setGetter(new ColumnkeyGVIGetter(item.gvi));
        node.addSummaryValue(calTarget, calTarget.calculate(item.gvi));
        return node;
    }

    /**
     * 算出下一层的分组：每个分组值的行与父分组的行相与，没有行的分组不要
     */
    private List<GroupItem> getChildren(GroupItem item, int depth) {
        if (item.children != null) {
            return item.children;
        }
        List<GroupItem> children = new ArrayList<GroupItem>();
        // Past the last dimension there is no column, so an empty list is cached and the tree ends
        // there.
        ColumnKey key = depth < relations.length ? relations[depth] : null;
        if (key != null) {
            // The iterator form is tried first, and the whole value map is used only when no
            // iterator is offered; groups keep that order.
            Iterator it = key.createValueMapIterator(targetKey);
            if (it == null) {
                Map map = key.createValueMap(targetKey);
                it = map == null ? null : map.entrySet().iterator();
            }
            while (it != null && it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                GroupValueIndex gvi = (GroupValueIndex) entry.getValue();
                if (entry.getKey() == null || gvi == null) {
                    continue;
                }
                // Example: parent rows {1,2,5} and value rows {2,3} give the child {2}; a value
                // that shares no row with its parent produces no group.
                GroupValueIndex childIndex = gvi.AND(item.gvi);
                if (!childIndex.isAllEmpty()) {
                    children.add(new GroupItem(key, entry.getKey(), childIndex));
                }
            }
        }
        // The list is memoised even when empty, so each level is computed once per item.
        item.children = children;
        return children;
    }

    private static class GroupItem {
        private ColumnKey key;
        private Object value;
        private GroupValueIndex gvi;
        private List<GroupItem> children;

        private GroupItem(ColumnKey key, Object value, GroupValueIndex gvi) {
            this.key = key;
            this.value = value;
            this.gvi = gvi;
        }
    }
}
