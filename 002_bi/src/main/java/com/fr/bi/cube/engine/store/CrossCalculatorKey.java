/*
 * Cache key for cross-table results, made of a target table and the column keys of both axes.
 * Equality and hash compare the arrays element by element and in order, so swapping axes or
 * reordering keys gives a different key. The arrays are kept by reference and must not change
 * while the key is in a cache.
 */
package com.fr.bi.cube.engine.store;

import com.fr.general.ComparatorUtils;

import java.util.Arrays;

/**
 * 交叉表计算结果的缓存键：目标表和横向、纵向的分组键
 */
public class CrossCalculatorKey {

    private BITableKey targetKey;

    private ColumnKey[] xKeys;

    private ColumnKey[] yKeys;

    public CrossCalculatorKey(BITableKey targetKey, ColumnKey[] xKeys, ColumnKey[] yKeys) {
        this.targetKey = targetKey;
        this.xKeys = xKeys;
        this.yKeys = yKeys;
    }

    @Override
    public int hashCode() {
        int result = targetKey == null ? 0 : targetKey.hashCode();
        result = 31 * result + Arrays.hashCode(xKeys);
        return 31 * result + Arrays.hashCode(yKeys);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CrossCalculatorKey)) {
            return false;
        }
        CrossCalculatorKey other = (CrossCalculatorKey) obj;
        return ComparatorUtils.equals(targetKey, other.targetKey) && Arrays.equals(xKeys, other.xKeys) && Arrays.equals(yKeys, other.yKeys);
    }
}
