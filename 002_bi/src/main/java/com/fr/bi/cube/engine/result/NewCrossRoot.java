/*
 * Builds and holds a cross-table result: both header trees, their preorder lists, and a grid of
 * cells indexed by preorder position. The constructor creates one cell for each pair of headers
 * and links each cell to its children along both trees. It also points every header at its cell in
 * the other tree's root row or column. createNewTargetValueNode and OrMerge build fresh roots from
 * copied or merged header trees and move summary values into them, matching cells by preorder
 * position or by the path of data values from the root.
 */
package com.fr.bi.cube.engine.result;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 交叉表的结果：左表头树、上表头树和两者交叉的格子.
 * <p>
 * 格子按两棵表头树的先序位置存放，每个表头的value为它与另一边根交叉的格子.
 */
public class NewCrossRoot implements Serializable {
    private static final long serialVersionUID = 6253460337418716962L;

    private CrossHeader left;

    private CrossHeader top;

    private List<CrossHeader> lefts = new ArrayList<CrossHeader>();

    private List<CrossHeader> tops = new ArrayList<CrossHeader>();

    private CrossNode[][] cells;

    /**
     * @param left 左表头树
     * @param top  上表头树
     */
    public NewCrossRoot(CrossHeader left, CrossHeader top) {
        this.left = left;
        this.top = top;
        // Preorder puts the root at index 0, so row 0 and column 0 of the grid hold the cells that
        // cross a root.
        preorder(left, lefts);
        preorder(top, tops);
        // Example: a left root with children a and b and a top root with child x give lefts [root,
        // a, b], tops [root, x] and a 3 x 2 grid.
        cells = new CrossNode[lefts.size()][tops.size()];
        // Looked up by reference, so two headers with equal data in different branches still get
        // their own index.
        Map<CrossHeader, Integer> leftIndex = indexOf(lefts);
        Map<CrossHeader, Integer> topIndex = indexOf(tops);
        for (int i = 0; i < lefts.size(); i++) {
            for (int j = 0; j < tops.size(); j++) {
                cells[i][j] = new CrossNode(lefts.get(i), tops.get(j));
            }
        }
        for (int i = 0; i < lefts.size(); i++) {
            for (int j = 0; j < tops.size(); j++) {
                // Cell (i, j) gets as left children the cells of i's child headers in the same
                // column j, and as top children the cells of j's child headers in the same row i.
                // In the example, cell (0, 0) gets left children (1, 0) and (2, 0) and top child
                // (0, 1).
                for (Node child : lefts.get(i).getChilds()) {
                    cells[i][j].addLeftChild(cells[leftIndex.get(child)][j]);
                }
                for (Node child : tops.get(j).getChilds()) {
                    cells[i][j].addTopChild(cells[i][topIndex.get(child)]);
                }
            }
        }
        // Column 0 belongs to the top root, so each left header points at its cell against the
        // whole top, and row 0 does the same for top headers; cell (0, 0) is set on both roots.
        for (int i = 0; i < lefts.size(); i++) {
            lefts.get(i).setValue(cells[i][0]);
        }
        for (int j = 0; j < tops.size(); j++) {
            tops.get(j).setValue(cells[0][j]);
        }
    }

    private static void preorder(CrossHeader header, List<CrossHeader> list) {
        list.add(header);
        // Assumes every child of a CrossHeader is itself a CrossHeader.
        for (Node child : header.getChilds()) {
            preorder((CrossHeader) child, list);
        }
    }

    private static Map<CrossHeader, Integer> indexOf(List<CrossHeader> list) {
        Map<CrossHeader, Integer> map = new IdentityHashMap<CrossHeader, Integer>();
        for (int i = 0; i < list.size(); i++) {
            map.put(list.get(i), i);
        }
        return map;
    }

    public CrossHeader getLeft() {
        return left;
    }

    public CrossHeader getTop() {
        return top;
    }

    /**
     * @return 左表头先序第i个与上表头先序第j个交叉的格子
     */
    public CrossNode getCell(int i, int j) {
        return cells[i][j];
    }

    public int getLeftSize() {
        return lefts.size();
    }

    public int getTopSize() {
        return tops.size();
    }

    /**
     * 把每个格子中key的指标(IndexWriter放在key.getTargetKey()下)的值改放到key下，用于合并各个指标分别计算出的结果.
     * 同表的各个指标共用缓存的结果，所以按指标取值而不是取第一个值
     */
    public NewCrossRoot createNewTargetValueNode(TargetGettingKey key) {
        // The header shapes stay the same with new empty cells, so preorder positions line up one
        // to one with this root's cells.
        NewCrossRoot root = new NewCrossRoot(left.copyHeader(), top.copyHeader());
        for (int i = 0; i < lefts.size(); i++) {
            for (int j = 0; j < tops.size(); j++) {
                // Reads the value stored under the target key and writes it under key itself;
                // cells without a value stay empty in the copy.
                Number value = cells[i][j].getSumaryValue(key.getTargetKey());
                if (value != null) {
                    root.cells[i][j].addSummaryValue(key, value);
                }
            }
        }
        return root;
    }

    /**
     * 两个结果的表头按维度值合并，格子的值都保留
     *
     * @param other 另一个结果，可以为null
     * @param key   另一个结果的指标的键
     * @return 合并后的结果
     */
    public NewCrossRoot OrMerge(NewCrossRoot other, TargetGettingKey key) {
        // With other null, the headers are just copied and only this root's values are carried
        // over.
        NewCrossRoot root = new NewCrossRoot(left.mergeHeader(other == null ? null : other.left),
                top.mergeHeader(other == null ? null : other.top));
        // Computed on the merged trees, whose paths cover every path of both inputs, so each
        // lookup in copyValues finds a position.
        Map<List<Object>, Integer> leftPaths = root.paths(root.lefts);
        Map<List<Object>, Integer> topPaths = root.paths(root.tops);
        // This root's cells are copied with all their summary values; from other, only the value
        // under key is taken, and it is written second.
        root.copyValues(this, leftPaths, topPaths, null);
        if (other != null) {
            root.copyValues(other, leftPaths, topPaths, key);
        }
        return root;
    }

    /**
     * @param key 只复制这个键的值，null时全部复制
     */
    private void copyValues(NewCrossRoot from, Map<List<Object>, Integer> leftPaths, Map<List<Object>, Integer> topPaths, TargetGettingKey key) {
        // Every pair of source header paths is mapped into the merged grid, so each source cell
        // lands on the cell with the same left and top paths.
        Map<List<Object>, Integer> fromLefts = from.paths(from.lefts);
        Map<List<Object>, Integer> fromTops = from.paths(from.tops);
        for (Map.Entry<List<Object>, Integer> l : fromLefts.entrySet()) {
            for (Map.Entry<List<Object>, Integer> t : fromTops.entrySet()) {
                CrossNode cell = cells[leftPaths.get(l.getKey())][topPaths.get(t.getKey())];
                CrossNode source = from.cells[l.getValue()][t.getValue()];
                if (key != null) {
                    Number value = source.getSumaryValue(key);
                    if (value != null) {
                        cell.addSummaryValue(key, value);
                    }
                } else {
                    source.copySummaryValues(cell);
                }
            }
        }
    }

    /**
     * @return 各表头从根起的维度值路径到先序位置，按先序排列
     */
    private Map<List<Object>, Integer> paths(List<CrossHeader> headers) {
        // Example: a left root with child a, which has child c, gives paths [] to 0, [a] to 1 and
        // [a, c] to 2.
        Map<List<Object>, Integer> map = new LinkedHashMap<List<Object>, Integer>();
        Map<CrossHeader, List<Object>> pathOf = new IdentityHashMap<CrossHeader, List<Object>>();
        for (int i = 0; i < headers.size(); i++) {
            CrossHeader header = headers.get(i);
            List<Object> path = new ArrayList<Object>();
            // The root at index 0 keeps the empty path; preorder guarantees that a parent's path
            // is recorded before its children's.
            if (i > 0) {
                path.addAll(pathOf.get(header.getParent()));
                path.add(header.getData());
            }
            pathOf.put(header, path);
            // Paths are compared by list equality, so two headers with the same path keep only the
            // later index.
            map.put(path, i);
        }
        return map;
    }
}
