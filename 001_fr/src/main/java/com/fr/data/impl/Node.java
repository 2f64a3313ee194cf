/*
 * Represents one node of a tree built from table rows: its id, the row it comes from, and links to
 * its parent and children. Parents default to the shared NULL node, and setParent maps null to it,
 * so isNULL is the test for a root. Children are kept in insertion order without duplicates.
 */
package com.fr.data.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * 树状数据中的一个节点: 标识值, 对应的行(没有行时为-1), 父节点和子节点.
 */
public class Node {
    /**
     * 空标识的节点, 表示没有父节点.
     */
    public static final Node NULL = new Node(null);

    private String id;
    private int row = -1;
    /**
     * When NULL itself is constructed, the static field is still null, so NULL's own parent is
     * null. This is why isNULL accepts both null and NULL.
     */
    private Node parent = NULL;
    private List children = new ArrayList();

    public Node(String id) {
        this.id = id;
    }

    public static boolean isNULL(Node node) {
        return node == null || node == NULL;
    }

    public String getId() {
        return id;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * 是否对应数据中的一行(而不只是被引用的父标识).
     */
    public boolean hasIdentifyRow() {
        // The row stays -1 until setRow gives a real index, so such a node reports false.
        return row >= 0;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent == null ? NULL : parent;
    }

    public void addChild(Node child) {
        // Duplicates are judged by equals, which Node does not override, so only the same object
        // is rejected.
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    public void removeChild(Node child) {
        children.remove(child);
    }

    public int getChildSize() {
        return children.size();
    }

    public Node getChild(int i) {
        return (Node) children.get(i);
    }

    public String toString() {
        return id;
    }
}
