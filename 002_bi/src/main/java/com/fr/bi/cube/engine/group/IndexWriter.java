/*
 * Caches cross-table results by page and fills in the value of each cell once for each target.
 * cacheCrossRoot stores the root for a page. The first time a target key arrives for that root, it
 * runs calculate, which intersects each cell's left-header and top-header row sets and passes the
 * result to the key. roots and calculatedKeys are shared state kept in step, so both public
 * methods synchronize on this object.
 */
package com.fr.bi.cube.engine.group;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.ColumnkeyGVIGetter;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.CrossExpander;
import com.fr.bi.cube.engine.result.CrossNode;
import com.fr.bi.cube.engine.result.NewCrossRoot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 交叉表计算结果，按页缓存；同一目标表、维度和过滤条件的各个指标共用一个.
 * <p>
 * 一个指标第一次放入时算出每个格子的值：左表头的行与上表头的行相与后按指标计算，值放在这个指标下.
 */
public class IndexWriter {

    /**
     * Cached result per page number. It is replaced whenever a different root is cached for the
     * same page.
     */
    private Map<Integer, NewCrossRoot> roots = new HashMap<Integer, NewCrossRoot>();

    /**
     * 每页的结果中已经算出的指标
     */
    private Map<Integer, Set<BITargetKey>> calculatedKeys = new HashMap<Integer, Set<BITargetKey>>();

    /**
     * @param start 页码
     * @return 没有缓存时为null
     */
    public synchronized NewCrossRoot getCrossRoot(int start) {
        return roots.get(start);
    }

    /**
     * @param start    页码
     * @param root     交叉表结果
     * @param key      指标，null时不计算格子的值
     * @param expander 算出这个结果时的展开情况，缓存的结果不论展开情况都可复用
     */
    public synchronized void cacheCrossRoot(int start, NewCrossRoot root, BITargetKey key, CrossExpander expander) {
        Set<BITargetKey> keys = calculatedKeys.get(start);
        // This runs before the put below, so it compares against the root cached earlier. A new
        // root gets an empty key set; otherwise keys computed on the old root would stop this one
        // from being filled.
        if (keys == null || roots.get(start) != root) {
            keys = new HashSet<BITargetKey>();
            calculatedKeys.put(start, keys);
        }
        // add returns false for a key already computed on this root, so a repeat call does not
        // recompute it.
        if (key != null && keys.add(key)) {
            calculate(root, key);
        }
        roots.put(start, root);
    }

    private static void calculate(NewCrossRoot root, BITargetKey key) {
        for (int i = 0; i < root.getLeftSize(); i++) {
            for (int j = 0; j < root.getTopSize(); j++) {
                CrossNode cell = root.getCell(i, j);
                // A null side means no filter, so the cell uses the other side's rows. When both
                // sides are null the cell gets no value for this key.
                GroupValueIndex gvi = and(rows(cell.getLeft().getCKGVIgetter()), rows(cell.getTop().getCKGVIgetter()));
                if (gvi != null) {
                    cell.addSummaryValue(key, key.calculate(gvi));
                }
            }
        }
    }

    private static GroupValueIndex rows(ColumnkeyGVIGetter getter) {
        return getter == null ? null : getter.getCalValue();
    }

    /**
     * Example: a null and b holding rows {2,5} gives b itself; only when both are non-null is a
     * new intersected index built.
     */
    private static GroupValueIndex and(GroupValueIndex a, GroupValueIndex b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        return a.AND(b);
    }
}
