/*
 * Builds trees from parent-child id pairs, then answers per-row questions about them. addNodePair
 * registers both nodes by id, so repeated ids share one node, and it moves a child under its
 * latest parent. mergeTrees must run after all pairs are added, because it picks the roots that
 * toTableArray and createQNodeIdArray walk. The node map keeps insertion order, so root order and
 * numbering follow the order in which ids first appeared.
 */
package com.fr.data.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 由(父, 子)标识对建成的一组树. 同一标识只有一个节点; 没有行的父标识也是节点, 但不出现在结果中.
 */
public class Forest {
    private Map nodes = new LinkedHashMap();
    private List roots = new ArrayList();

    /**
     * 同一标识取同一个节点, 有行的节点把行记到已有的节点上.
     */
    private Node register(Node node) {
        // Node.NULL is returned as is and is never stored in the map.
        if (Node.isNULL(node)) {
            return Node.NULL;
        }
        Node existed = (Node) nodes.get(node.getId());
        if (existed == null) {
            nodes.put(node.getId(), node);
            return node;
        }
        // The first row recorded for an id is kept; a later row for an id that already has one is
        // dropped.
        if (node.hasIdentifyRow() && !existed.hasIdentifyRow()) {
            existed.setRow(node.getRow());
        }
        return existed;
    }

    /**
     * 加入一对父子节点; 父节点为Node.NULL时子节点为根.
     */
    public void addNodePair(Node parent, Node child) {
        Node c = register(child);
        if (Node.isNULL(c)) {
            return;
        }
        Node p = register(parent);
        // A null parent or a node named as its own parent adds nothing beyond registering the
        // child; roots are decided later by mergeTrees.
        if (Node.isNULL(p) || p == c) {
            return;
        }
        // A child given a second parent is detached from the first, so each node has at most one
        // parent and appears in only one child list.
        if (!Node.isNULL(c.getParent())) {
            c.getParent().removeChild(c);
        }
        c.setParent(p);
        p.addChild(c);
    }

    /**
     * 整理各树: 父节点没有行的节点成为根; 成环的节点断开, 从环上第一个节点开始作为根.
     */
    public void mergeTrees() {
        roots.clear();
        Node[] all = (Node[]) nodes.values().toArray(new Node[nodes.size()]);
        for (int i = 0; i < all.length; i++) {
            Node node = all[i];
            if (!node.hasIdentifyRow()) {
                continue;
            }
            Node parent = node.getParent();
            // Rowless nodes only link rows together, and their row children become roots; for the
            // pair (A, B) where A has no row, B becomes a root and A drops out of the result.
            if (Node.isNULL(parent) || !parent.hasIdentifyRow()) {
                if (!Node.isNULL(parent)) {
                    parent.removeChild(node);
                }
                node.setParent(Node.NULL);
                roots.add(node);
            }
        }
        // A row node that no root reaches lies on a cycle or below one; each such node, in map
        // order, is cut from its parent and made a root, and collect then marks the rest of its
        // cycle.
        Set reached = new HashSet();
        for (int i = 0; i < roots.size(); i++) {
            collect((Node) roots.get(i), reached);
        }
        for (int i = 0; i < all.length; i++) {
            if (all[i].hasIdentifyRow() && !reached.contains(all[i])) {
                all[i].getParent().removeChild(all[i]);
                all[i].setParent(Node.NULL);
                roots.add(all[i]);
                collect(all[i], reached);
            }
        }
    }

    private void collect(Node node, Set reached) {
        // The reached set stops the walk on revisits, so cycles do not recurse forever.
        if (!reached.add(node)) {
            return;
        }
        for (int i = 0; i < node.getChildSize(); i++) {
            collect(node.getChild(i), reached);
        }
    }

    /**
     * 各行从根到自己的标识路径, 不足最大深度的后面为null.
     */
    public Object[][] toTableArray(int rowCount) {
        List[] paths = new List[rowCount];
        int depth = 0;
        for (int i = 0; i < roots.size(); i++) {
            depth = Math.max(depth, fillPaths((Node) roots.get(i), new ArrayList(), paths));
        }
        Object[][] result = new Object[rowCount][];
        for (int r = 0; r < rowCount; r++) {
            // With paths A and A,B the depth is 2, so row A becomes [A, null]; a row that no tree
            // reaches gets all nulls at full width.
            result[r] = new Object[depth];
            if (paths[r] != null) {
                paths[r].toArray(result[r]);
                for (int k = paths[r].size(); k < depth; k++) {
                    result[r][k] = null;
                }
            }
        }
        return result;
    }

    private int fillPaths(Node node, List path, List[] paths) {
        path.add(node.getId());
        int depth = path.size();
        // Rows at or beyond rowCount are skipped rather than written past the array.
        if (node.hasIdentifyRow() && node.getRow() < paths.length) {
            paths[node.getRow()] = new ArrayList(path);
        }
        for (int i = 0; i < node.getChildSize(); i++) {
            depth = Math.max(depth, fillPaths(node.getChild(i), path, paths));
        }
        path.remove(path.size() - 1);
        return depth;
    }

    /**
     * 按树的先序给各行编号, 从1开始; 不在树中的行为null.
     */
    public String[] createQNodeIdArray(int rowCount) {
        String[] ids = new String[rowCount];
        // A one-element array lets the recursive calls share and advance the counter.
        int[] next = new int[]{1};
        for (int i = 0; i < roots.size(); i++) {
            number((Node) roots.get(i), ids, next);
        }
        return ids;
    }

    private void number(Node node, String[] ids, int[] next) {
        if (node.hasIdentifyRow() && node.getRow() < ids.length) {
            // Rowless nodes get no number, but their children are still numbered; a root A with
            // children B and C numbers them 1, 2 and 3.
            ids[node.getRow()] = String.valueOf(next[0]++);
        }
        for (int i = 0; i < node.getChildSize(); i++) {
            number(node.getChild(i), ids, next);
        }
    }

    /**
     * 各行对应的节点, 没有节点的行为Node.NULL.
     */
    public Node[] getNodeArrayOrderByRow(int rowCount) {
        Node[] result = new Node[rowCount];
        java.util.Arrays.fill(result, Node.NULL);
        Node[] all = (Node[]) nodes.values().toArray(new Node[nodes.size()]);
        for (int i = 0; i < all.length; i++) {
            if (all[i].hasIdentifyRow() && all[i].getRow() < rowCount) {
                result[all[i].getRow()] = all[i];
            }
        }
        return result;
    }
}
