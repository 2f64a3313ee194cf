/*
 * Records which children of a tree node are expanded, as nested expanders keyed by child position,
 * for Node's row counts. The shared all-expanded instance answers every position with itself; a
 * default instance expands nothing until positions are set.
 */
package com.fr.bi.cube.engine.result;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录分组表中哪些节点展开了
 */
public class NodeExpander implements Serializable {
    private static final long serialVersionUID = 2755312683262931209L;

    /**
     * 全部展开
     */
    public static final NodeExpander ALL_EXPANDER = new NodeExpander(true);

    /**
     * When set, child positions are ignored and every child counts as expanded.
     */
    private boolean all;

    /**
     * 展开的子节点的序号到子节点的展开情况
     */
    private Map<Integer, NodeExpander> childExpanders = new HashMap<Integer, NodeExpander>();

    /**
     * 所有子节点都不展开
     */
    public NodeExpander() {
        this(false);
    }

    private NodeExpander(boolean all) {
        this.all = all;
    }

    public boolean isChildExpand(int i) {
        return all || childExpanders.containsKey(i);
    }

    /**
     * @param i 子节点序号
     * @return 子节点的展开情况，子节点不展开时为null
     */
    public NodeExpander getChildExpander(int i) {
        return all ? ALL_EXPANDER : childExpanders.get(i);
    }

    /**
     * 展开第i个子节点
     */
    public void setChildExpander(int i, NodeExpander expander) {
        childExpanders.put(i, expander);
    }
}
