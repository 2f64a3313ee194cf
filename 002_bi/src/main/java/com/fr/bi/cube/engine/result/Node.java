/*
 * Holds one node of a grouped result tree: the dimension value, its target values in insertion
 * order, and the child nodes for the next dimension level, indexed both by position and by value.
 * Most tree transforms build a fresh tree from createEmptyCopy plus addChild. These are filtering,
 * sorting, merging, re-keying, paging and cloning, and each new node gets its parent link from
 * addChild. Row counts walk the tree recursively, optionally guided by a NodeExpander that follows
 * the tree by child position. sumary instead writes into the existing tree, filling inner nodes
 * bottom-up from the leaves.
 */
package com.fr.bi.cube.engine.result;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.index.ColumnkeyGVIGetter;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.dimension.filter.ResultFilter;
import com.fr.general.NameObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组结果树的节点：一个维度值，它的指标值，和下一层维度的子节点.
 * <p>
 * 根节点的键和值都为null.
 */
public class Node implements Serializable {
    private static final long serialVersionUID = -1563478207104337284L;

    /**
     * 分页时每页的子节点数
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Key of the dimension column this node's value belongs to; when it is null, getComparator
     * falls back to ascending natural order.
     */
    private ColumnKey columnKey;

    private Object data;

    private Node parent;

    /**
     * 同一层中的下一个节点，可以跨过父节点
     */
    private Node sibling;

    /**
     * Keeps display order; childMap indexes the same children by data value, so with two equal
     * values only the later one is reachable through getChild(Object), while both stay in this
     * list.
     */
    private List<Node> childs = new ArrayList<Node>();

    private Map<Object, Node> childMap = new HashMap<Object, Node>();

    /**
     * 指标值，按加入的顺序
     */
    private LinkedHashMap<Object, Number> summaryValue = new LinkedHashMap<Object, Number>();

    /**
     * 算出本节点时所用的过滤条件
     */
    private transient ColumnkeyGVIGetter getter;

    public Node(ColumnKey columnKey, Object data) {
        this.columnKey = columnKey;
        this.data = data;
    }

    public ColumnkeyGVIGetter getCKGVIgetter() {
        return getter;
    }

    public void setGetter(ColumnkeyGVIGetter getter) {
        this.getter = getter;
    }

    public ColumnKey getColumnKey() {
        return columnKey;
    }

    public Object getData() {
        return data;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public Node getSibling() {
        return sibling;
    }

    public void setSibling(Node sibling) {
        this.sibling = sibling;
    }

    /**
     * The parent link is set before storing, so every node built through addChild knows its
     * parent; sibling links are not set here and must be wired separately.
     */
    public void addChild(Node child) {
        child.setParent(this);
        childs.add(child);
        childMap.put(child.getData(), child);
    }

    /**
     * Out-of-range indexes give null instead of throwing, which is what makes getFirstChild and
     * getLastChild return null on a leaf (an empty list gives index -1).
     */
    public Node getChild(int index) {
        return index >= 0 && index < childs.size() ? childs.get(index) : null;
    }

    /**
     * @param key 子节点的值
     * @return 没有时为null
     */
    public Node getChild(Object key) {
        return childMap.get(key);
    }

    public List<Node> getChilds() {
        return childs;
    }

    public int getChildLength() {
        return childs.size();
    }

    public boolean isEmptyChilds() {
        return childs.isEmpty();
    }

    public Node getFirstChild() {
        return getChild(0);
    }

    public Node getLastChild() {
        return getChild(childs.size() - 1);
    }

    /**
     * @param key   TargetGettingKey或其它键
     * @param value 指标值
     */
    public void addSummaryValue(Object key, Number value) {
        summaryValue.put(key, value);
    }

    public Number getSumaryValue(Object key) {
        return summaryValue.get(key);
    }

    /**
     * @param index 第几个指标值
     * @return 没有时为null
     */
    public Number getSumaryValue(int index) {
        // Positional lookup walks the values in insertion order, so cost grows with the index;
        // e.g. with values added for keys A, B, C, index 2 skips two values and returns C's.
        if (index < 0 || index >= summaryValue.size()) {
            return null;
        }
        Iterator<Number> it = summaryValue.values().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }

    /**
     * 把本节点的指标值都复制到另一个节点
     */
    public void copySummaryValues(Node to) {
        // Keys already in the target are overwritten and its other keys are kept.
        to.summaryValue.putAll(summaryValue);
    }

    /**
     * @return 以本节点为根的交叉表表头树，带各节点的值、指标值和行
     */
    public CrossHeader createCrossHeader() {
        // The header is built recursively in the same child order, carrying over the filter getter
        // and every target value, so each level gets its own header node.
        CrossHeader header = new CrossHeader(columnKey, data, null);
        header.setGetter(getter);
        copySummaryValues(header);
        for (Node child : childs) {
            header.addChild(child.createCrossHeader());
        }
        return header;
    }

    public int getSumarySize() {
        return summaryValue.size();
    }

    /**
     * @return 比较子节点的值的比较器
     */
    public Comparator getComparator() {
        // Child values are compared with the child level's column key when the first child has
        // one; otherwise this node's own key decides, and with no key at all the order is
        // ascending.
        Node first = getFirstChild();
        if (first != null && first.columnKey != null) {
            return first.columnKey.getComparator();
        }
        return columnKey == null ? BIConstant.COMPARATOR.COMPARABLE.ASC : columnKey.getComparator();
    }

    /**
     * @param n 个数
     * @return 子节点的值按比较器排序后的第n个，不足n个时取最后一个，没有子节点时为null
     */
    public Comparable getChildTOPNValueLine(int n) {
        return getSortedChildData(n, false);
    }

    /**
     * @param n 个数
     * @return 子节点的值按比较器倒序后的第n个，不足n个时取最后一个，没有子节点时为null
     */
    public Comparable getChildBottomNValueLine(int n) {
        return getSortedChildData(n, true);
    }

    private Comparable getSortedChildData(int n, boolean reverse) {
        if (childs.isEmpty() || n < 1) {
            return null;
        }
        List<Object> values = new ArrayList<Object>();
        for (Node child : childs) {
            values.add(child.getData());
        }
        Comparator comparator = getComparator();
        // Bottom-N wraps the same comparator in reverseOrder, so it is exactly the inverted order
        // of top-N.
        Collections.sort(values, reverse ? Collections.reverseOrder(comparator) : comparator);
        // The index is clamped to the list; e.g. values 5, 3, 9 sorted ascending give 3, 5, 9, so
        // n=2 returns 5 and n=10 returns 9.
        return (Comparable) values.get(Math.min(n, values.size()) - 1);
    }

    /**
     * @return 叶子节点数
     */
    public int getTotalLength() {
        // A leaf counts as one row and inner nodes add nothing, so a root whose children hold 2
        // and 3 leaves gives 5.
        if (childs.isEmpty()) {
            return 1;
        }
        int length = 0;
        for (Node child : childs) {
            length += child.getTotalLength();
        }
        return length;
    }

    /**
     * @param expander 展开情况，null表示不展开
     * @return 展开后显示的行数
     */
    public int getTotalLength(NodeExpander expander) {
        // A null expander means this node is collapsed and shows as one row, as does a leaf;
        // expanders are matched to children by position, so they must follow the current child
        // order.
        if (expander == null || childs.isEmpty()) {
            return 1;
        }
        int length = 0;
        for (int i = 0; i < childs.size(); i++) {
            length += childs.get(i).getTotalLength(expander.getChildExpander(i));
        }
        return length;
    }

    /**
     * @return 叶子节点数加上汇总行数，有多于一个子节点时才有汇总行
     */
    public int getTotalLengthWithSumary() {
        if (childs.isEmpty()) {
            return 1;
        }
        // A summary row is added only for two or more children; e.g. a leaf child plus a child
        // holding two leaves gives 1 + 1 + (1 + 1 + 1) = 5.
        int length = childs.size() > 1 ? 1 : 0;
        for (Node child : childs) {
            length += child.getTotalLengthWithSumary();
        }
        return length;
    }

    public int getTotalLengthWithSumary(NodeExpander expander) {
        if (expander == null || childs.isEmpty()) {
            return 1;
        }
        // Collapsed children count as one row each and bring no summary row of their own.
        int length = childs.size() > 1 ? 1 : 0;
        for (int i = 0; i < childs.size(); i++) {
            length += childs.get(i).getTotalLengthWithSumary(expander.getChildExpander(i));
        }
        return length;
    }

    /**
     * @return 只有本节点的值和指标值的拷贝
     */
    private Node createEmptyCopy() {
        // The copy gets its own value map and empty children but no parent, sibling or getter, so
        // every tree built from it drops the filter getter.
        Node node = new Node(columnKey, data);
        node.summaryValue.putAll(summaryValue);
        return node;
    }

    /**
     * @return 整棵子树的拷贝
     */
    public Node createCloneNode() {
        // Children are cloned recursively and re-added, so parent links point into the copy rather
        // than the original.
        Node node = createEmptyCopy();
        for (Node child : childs) {
            node.addChild(child.createCloneNode());
        }
        return node;
    }

    /**
     * 把第一个指标值改放到key下，用于合并各个指标分别计算出的树
     *
     * @param key 指标的键
     * @return 新的树
     */
    public Node createNewTargetValueNode(TargetGettingKey key) {
        // Only the first value in insertion order is kept and re-keyed; e.g. a node holding {sum:
        // 10, count: 2} becomes {key: 10}, and a node without values stays empty.
        Node node = new Node(columnKey, data);
        Number value = getSumaryValue(0);
        if (value != null) {
            node.addSummaryValue(key, value);
        }
        for (Node child : childs) {
            node.addChild(child.createNewTargetValueNode(key));
        }
        return node;
    }

    /**
     * 把另一棵树并进来：值相同的子节点合成一个，新的子节点按比较器排序
     *
     * @param other 另一棵树，可以为null
     * @param key   另一棵树的指标的键
     * @return 合并后的树
     */
    public Node OrMerge(Node other, TargetGettingKey key) {
        // The result keeps this node's values and takes only the value under key from the other
        // node; the other node's remaining values are ignored at this level.
        Node node = createEmptyCopy();
        if (other != null) {
            Number value = other.getSumaryValue(key);
            if (value != null) {
                node.addSummaryValue(key, value);
            }
        }
        // Other's children are indexed by data in their original order; if two share a value only
        // the later survives, and each of this tree's children removes its match so what stays
        // behind exists only in the other tree.
        Map<Object, Node> others = new LinkedHashMap<Object, Node>();
        if (other != null) {
            for (Node child : other.childs) {
                others.put(child.getData(), child);
            }
        }
        List<Node> merged = new ArrayList<Node>();
        for (Node child : childs) {
            // A child without a match receives null and is copied with only its own values.
            merged.add(child.OrMerge(others.remove(child.getData()), key));
        }
        // Children found only in the other tree are cloned whole, keeping their values under their
        // original keys.
        for (Node child : others.values()) {
            merged.add(child.createCloneNode());
        }
        // Sorting runs only when the other tree added new children, so with identical value sets
        // this tree's order is kept; otherwise all merged children are re-sorted by value using
        // this node's comparator.
        if (!others.isEmpty()) {
            sortNodes(merged, dataComparator(getComparator()));
        }
        for (Node child : merged) {
            node.addChild(child);
        }
        return node;
    }

    /**
     * 按各层维度的结果过滤条件过滤
     *
     * @param dimensions 各层的维度
     * @param nameKeyMap 指标名到指标的键
     * @return 过滤后的树
     */
    public Node createResultFilterNode(BIDimension[] dimensions, Map<String, TargetGettingKey> nameKeyMap) {
        return filterByDimensions(dimensions, 0, nameKeyMap);
    }

    private Node filterByDimensions(BIDimension[] dimensions, int depth, Map<String, TargetGettingKey> nameKeyMap) {
        Node node = createEmptyCopy();
        // Depth 0 filters the root's children; a null array, a depth past its end or a null entry
        // lets every child at this level through, while deeper levels are still checked.
        ResultFilter filter = dimensions == null || depth >= dimensions.length || dimensions[depth] == null
                ? null : dimensions[depth].getFilter();
        for (Node child : childs) {
            // A rejected child is dropped together with its whole subtree.
            if (filter == null || filter.showNode(dimensions[depth], child, nameKeyMap)) {
                node.addChild(child.filterByDimensions(dimensions, depth + 1, nameKeyMap));
            }
        }
        return node;
    }

    /**
     * 按指标的结果过滤条件过滤，每一层的节点都要满足全部条件
     *
     * @param targetFilterMap 指标名到过滤条件
     * @param nameKeyMap      指标名到指标的键
     * @return 过滤后的树
     */
    public Node createResultFilterNode(Map<String, ResultFilter> targetFilterMap, Map<String, TargetGettingKey> nameKeyMap) {
        // A null filter map makes this a plain structural copy, since showByFilters then accepts
        // every child.
        Node node = createEmptyCopy();
        for (Node child : childs) {
            if (showByFilters(child, targetFilterMap, nameKeyMap)) {
                node.addChild(child.createResultFilterNode(targetFilterMap, nameKeyMap));
            }
        }
        return node;
    }

    private static boolean showByFilters(Node node, Map<String, ResultFilter> targetFilterMap, Map<String, TargetGettingKey> nameKeyMap) {
        if (targetFilterMap == null) {
            return true;
        }
        for (ResultFilter filter : targetFilterMap.values()) {
            // The dimension argument is null here; null entries are skipped and the first
            // rejecting filter ends the check.
            if (filter != null && !filter.showNode(null, node, nameKeyMap)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按各层维度的排序排序：有排序指标时按指标值，否则按维度值
     *
     * @param dimensions 各层的维度
     * @param nameKeyMap 指标名到指标的键
     * @return 排好序的树
     */
    public Node createSortedNode(BIDimension[] dimensions, Map<String, TargetGettingKey> nameKeyMap) {
        return sortByDimensions(dimensions, 0, nameKeyMap);
    }

    private Node sortByDimensions(BIDimension[] dimensions, int depth, Map<String, TargetGettingKey> nameKeyMap) {
        Node node = createEmptyCopy();
        List<Node> sorted = new ArrayList<Node>();
        // Subtrees are sorted first, then this node's children are ordered by the dimension at
        // this depth; a missing dimension keeps the current order.
        for (Node child : childs) {
            sorted.add(child.sortByDimensions(dimensions, depth + 1, nameKeyMap));
        }
        BIDimension dimension = dimensions == null || depth >= dimensions.length ? null : dimensions[depth];
        if (dimension != null) {
            String sortTarget = dimension.getSortTarget();
            // A sort target counts only when its name maps to a key; sort type 1 sorts values
            // descending and any other type ascending, and without a key the children are ordered
            // by their own values.
            TargetGettingKey key = sortTarget == null || nameKeyMap == null ? null : nameKeyMap.get(sortTarget);
            if (key != null) {
                sortNodes(sorted, valueComparator(key, dimension.getSortType() == 1));
            } else {
                sortNodes(sorted, dataComparator(getComparator()));
            }
        }
        for (Node child : sorted) {
            node.addChild(child);
        }
        return node;
    }

    /**
     * 所有层都按一个指标的值排序
     *
     * @param targetSort 名字为指标名，值为排序方式：0升序 1降序，其它不排序
     * @param nameKeyMap 指标名到指标的键
     * @return 排好序的树
     */
    public Node createSortedNode(NameObject targetSort, Map<String, TargetGettingKey> nameKeyMap) {
        TargetGettingKey key = targetSort == null || nameKeyMap == null ? null : nameKeyMap.get(targetSort.getName());
        Object type = targetSort == null ? null : targetSort.getObject();
        // Only Integer 0 or 1 sorts; a missing name, unknown key or other type returns this same
        // tree rather than a copy.
        if (key == null || !(type instanceof Integer) || ((Integer) type != 0 && (Integer) type != 1)) {
            return this;
        }
        return sortByValue(valueComparator(key, ((Integer) type) == 1));
    }

    private Node sortByValue(Comparator<Node> comparator) {
        Node node = createEmptyCopy();
        List<Node> sorted = new ArrayList<Node>();
        for (Node child : childs) {
            sorted.add(child.sortByValue(comparator));
        }
        // Every level uses the same comparator, applied after its subtrees are sorted.
        sortNodes(sorted, comparator);
        for (Node child : sorted) {
            node.addChild(child);
        }
        return node;
    }

    private static void sortNodes(List<Node> nodes, Comparator<Node> comparator) {
        // Collections.sort is stable, so nodes that compare equal keep their existing relative
        // order.
        Collections.sort(nodes, comparator);
    }

    private static Comparator<Node> dataComparator(final Comparator comparator) {
        return new Comparator<Node>() {
            @Override
            public int compare(Node o1, Node o2) {
                return comparator.compare(o1.getData(), o2.getData());
            }
        };
    }

    /**
     * 没有值的节点总在最后
     */
    private static Comparator<Node> valueComparator(final TargetGettingKey key, final boolean desc) {
        return new Comparator<Node>() {
            @Override
            public int compare(Node o1, Node o2) {
                Number v1 = o1.getSumaryValue(key);
                Number v2 = o2.getSumaryValue(key);
                // Missing values sort last in both directions because desc only flips the numeric
                // result; e.g. 5, null, 8 descending gives 8, 5, null.
                if (v1 == null || v2 == null) {
                    return v1 == v2 ? 0 : (v1 == null ? 1 : -1);
                }
                // Values compare as doubles, so different Number types compare by magnitude.
                int c = Double.compare(v1.doubleValue(), v2.doubleValue());
                return desc ? -c : c;
            }
        };
    }

    /**
     * 按子节点重新计算有子节点的节点的汇总值：子节点的值相加
     *
     * @param keys 要汇总的指标
     * @return 本节点
     */
    public Node sumary(TargetGettingKey[] keys) {
        // Leaves keep their values as the base, and children are summed first so each parent adds
        // already-updated totals.
        if (childs.isEmpty()) {
            return this;
        }
        for (Node child : childs) {
            child.sumary(keys);
        }
        for (TargetGettingKey key : keys) {
            double sum = 0;
            boolean hasValue = false;
            for (Node child : childs) {
                Number value = child.getSumaryValue(key);
                if (value != null) {
                    sum += value.doubleValue();
                    hasValue = true;
                }
            }
            // A key gets a new value only when at least one child has it, replacing the old one as
            // a Double; e.g. children holding 2 and 3 plus one lacking the key give 5.0, and if no
            // child has it the existing value stays.
            if (hasValue) {
                addSummaryValue(key, sum);
            }
        }
        return this;
    }

    /**
     * @param page 从1开始的页码，每页20个子节点；小于1时不分页
     * @return 只有这一页子节点的树
     */
    public Node createPageNode(int page) {
        // Page 2 covers children 20 to 39, and the kept children are deep clones; a page past the
        // end yields no children because its start exceeds end, e.g. page 10 of 45 starts at 180.
        if (page < 1) {
            return this;
        }
        Node node = createEmptyCopy();
        int end = Math.min(page * PAGE_SIZE, childs.size());
        for (int i = (page - 1) * PAGE_SIZE; i < end; i++) {
            node.addChild(childs.get(i).createCloneNode());
        }
        return node;
    }

    @Override
    public String toString() {
        // A node with null data, such as the root, prints as an empty string.
        return data == null ? "" : data.toString();
    }
}
