/*
 * A cell of a cross table tied to one left header and one top header. As a Node, its own children
 * are the cells one level down the left tree under the same top header, and it keeps a separate
 * list for the cells one level down the top tree; NewCrossRoot wires both. The bottom and right
 * siblings are plain links set from outside.
 */
package com.fr.bi.cube.engine.result;

import java.util.ArrayList;
import java.util.List;

/**
 * 交叉表的一个格子：左表头的一个节点与上表头的一个节点交叉处的指标值.
 * <p>
 * 左子节点(即Node的子节点)为左表头下一层与同一上表头的格子，上子节点为同一左表头与上表头下一层的格子.
 */
public class CrossNode extends Node {
    private static final long serialVersionUID = -2700950466520917035L;

    private CrossHeader left;

    private CrossHeader top;

    private List<CrossNode> topChilds = new ArrayList<CrossNode>();

    private CrossNode bottomSibling;

    private CrossNode rightSibling;

    public CrossNode(CrossHeader left, CrossHeader top) {
        // Cells have no column key or data of their own; their position comes from left and top.
        super(null, null);
        this.left = left;
        this.top = top;
    }

    public CrossHeader getLeft() {
        return left;
    }

    public CrossHeader getTop() {
        return top;
    }

    public void addLeftChild(CrossNode child) {
        addChild(child);
    }

    public void addTopChild(CrossNode child) {
        topChilds.add(child);
    }

    /**
     * The cast assumes the children were added as CrossNodes, as addLeftChild does.
     */
    public CrossNode getLeftFirstChild() {
        return (CrossNode) getFirstChild();
    }

    public CrossNode getLeftLastChild() {
        return (CrossNode) getLastChild();
    }

    public CrossNode getTopFirstChild() {
        // Null when no top child was added.
        return topChilds.isEmpty() ? null : topChilds.get(0);
    }

    public CrossNode getTopLastChild() {
        return topChilds.isEmpty() ? null : topChilds.get(topChilds.size() - 1);
    }

    /**
     * @return 下方的格子(左表头的下一个兄弟)
     */
    public CrossNode getBottomSibling() {
        return bottomSibling;
    }

    public void setBottomSibling(CrossNode bottomSibling) {
        this.bottomSibling = bottomSibling;
    }

    /**
     * @return 右边的格子(上表头的下一个兄弟)
     */
    public CrossNode getRightSibling() {
        return rightSibling;
    }

    public void setRightSibling(CrossNode rightSibling) {
        this.rightSibling = rightSibling;
    }
}
