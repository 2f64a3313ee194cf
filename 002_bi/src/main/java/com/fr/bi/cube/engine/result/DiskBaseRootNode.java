/*
 * A root node for paged results whose children are all computed up front. getNodeByPage and
 * getNewNodeByPage differ only for a page below 1, where the first returns this node itself and
 * the second returns a clone.
 */
package com.fr.bi.cube.engine.result;

/**
 * 分页用的根节点：第一层维度的全部子节点，每页20个
 */
public class DiskBaseRootNode extends Node {
    private static final long serialVersionUID = 7946015316567620154L;

    public DiskBaseRootNode() {
        super(null, null);
    }

    /**
     * 子节点在创建时已全部算出
     */
    public boolean isFinishPageCalculated() {
        // Always true: there is no lazy page calculation to wait for.
        return true;
    }

    /**
     * @param page 从1开始的页码，小于1时为全部
     * @return 只有这一页子节点的节点
     */
    public Node getNodeByPage(int page) {
        // Returning this hands out the live tree, so a caller that changes the result changes this
        // root.
        return page < 1 ? this : createPageNode(page);
    }

    /**
     * @param page 从1开始的页码，小于1时为全部
     * @return 这一页子节点的拷贝，可以继续往下展开
     */
    public Node getNewNodeByPage(int page) {
        return page < 1 ? createCloneNode() : createPageNode(page);
    }
}
