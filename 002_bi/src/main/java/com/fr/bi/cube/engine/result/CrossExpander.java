/*
 * Pairs two NodeExpanders, one for each direction of a cross table. ALL_EXPANDER uses the shared
 * all-expanding NodeExpander in both directions, while the no-argument constructor gives each
 * instance its own fresh pair.
 */
package com.fr.bi.cube.engine.result;

import java.io.Serializable;

/**
 * 交叉表横向与纵向的展开情况
 */
public class CrossExpander implements Serializable {
    private static final long serialVersionUID = -5880815883271457339L;

    /**
     * 全部展开
     */
    public static final CrossExpander ALL_EXPANDER = new CrossExpander(NodeExpander.ALL_EXPANDER, NodeExpander.ALL_EXPANDER);

    private NodeExpander xExpander;

    private NodeExpander yExpander;

    /**
     * 两个方向的子节点都不展开
     */
    public CrossExpander() {
        this(new NodeExpander(), new NodeExpander());
    }

    public CrossExpander(NodeExpander xExpander, NodeExpander yExpander) {
        this.xExpander = xExpander;
        this.yExpander = yExpander;
    }

    public NodeExpander getXExpander() {
        return xExpander;
    }

    public NodeExpander getYExpander() {
        return yExpander;
    }
}
