package com.fr.bi.cube.engine.group;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.ColumnkeyGVIGetter;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.result.CrossExpander;
import com.fr.bi.cube.engine.result.CrossNode;
import com.fr.bi.cube.engine.result.NewCrossRoot;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个指标的交叉表计算结果，按页缓存.
 * <p>
 * 放入缓存时算出每个格子的值：左表头的行与上表头的行相与后按指标计算.
 */
public class IndexWriter {

    private Map<Integer, NewCrossRoot> roots = new HashMap<Integer, NewCrossRoot>();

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
        if (key != null && roots.get(start) != root) {
            calculate(root, key);
        }
        roots.put(start, root);
    }

    private static void calculate(NewCrossRoot root, BITargetKey key) {
        for (int i = 0; i < root.getLeftSize(); i++) {
            for (int j = 0; j < root.getTopSize(); j++) {
                CrossNode cell = root.getCell(i, j);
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

    private static GroupValueIndex and(GroupValueIndex a, GroupValueIndex b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        return a.AND(b);
    }
}
