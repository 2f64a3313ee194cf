/*
 * A header node of a cross table that also points to the cell where it meets the other side's
 * root. copyHeader rebuilds the header tree with the same column key, data and row getter but with
 * no cells. mergeHeader combines two trees level by level by data, recursing into matched children
 * and copying unmatched ones, and also leaves the cells null. NewCrossRoot fills the cells
 * afterwards.
 */
package com.fr.bi.cube.engine.result;

import com.fr.bi.cube.engine.store.ColumnKey;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 交叉表的表头节点：左表头或上表头中的一个维度值.
 * <p>
 * value为这个表头与另一边表头的根交叉的格子，子节点也都是CrossHeader.
 */
public class CrossHeader extends Node {
    private static final long serialVersionUID = 4461709311254431938L;

    private CrossNode value;

    /**
     * @param columnKey 维度，根节点为null
     * @param data      维度值，根节点为null
     * @param value     交叉的格子，由NewCrossRoot设置时可以为null
     */
    public CrossHeader(ColumnKey columnKey, Object data, CrossNode value) {
        super(columnKey, data);
        this.value = value;
    }

    public CrossNode getValue() {
        return value;
    }

    public void setValue(CrossNode value) {
        this.value = value;
    }

    /**
     * @return 不带格子的表头树的拷贝，保留各节点的行
     */
    public CrossHeader copyHeader() {
        // Recurses through all children; every new node's value stays null.
        CrossHeader header = new CrossHeader(getColumnKey(), getData(), null);
        header.setGetter(getCKGVIgetter());
        for (int i = 0; i < getChildLength(); i++) {
            header.addChild(((CrossHeader) getChild(i)).copyHeader());
        }
        return header;
    }

    /**
     * 两棵表头树按维度值合并，值相同的子节点合成一个，另一棵多出的子节点放在后面
     *
     * @param other 另一棵，可以为null
     * @return 新的表头树
     */
    public CrossHeader mergeHeader(CrossHeader other) {
        // The root's key, data and row getter come from this tree only; the other tree contributes
        // only its children.
        CrossHeader header = new CrossHeader(getColumnKey(), getData(), null);
        header.setGetter(getCKGVIgetter());
        // Keyed by data in the other tree's child order; if two children share the same data, only
        // the later one is kept.
        Map<Object, Node> others = new LinkedHashMap<Object, Node>();
        if (other != null) {
            for (Node child : other.getChilds()) {
                others.put(child.getData(), child);
            }
        }
        for (Node child : getChilds()) {
            // remove both finds the match and takes it out, so matched children are not appended
            // again. With no match it yields null, and the child is effectively copied through
            // mergeHeader(null). Example: children [a, b] and other's [b, c] give [a, b merged,
            // c].
            header.addChild(((CrossHeader) child).mergeHeader((CrossHeader) others.remove(child.getData())));
        }
        // Leftover children from the other tree keep their order.
        for (Node child : others.values()) {
            header.addChild(((CrossHeader) child).copyHeader());
        }
        return header;
    }
}
