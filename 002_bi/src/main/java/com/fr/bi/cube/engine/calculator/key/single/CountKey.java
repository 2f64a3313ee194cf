/*
 * Count target. With no distinct column it returns the row count of the given rows. Otherwise it
 * asks the query engine for the distinct column's table index and counts that column's distinct
 * values within the rows. It computes directly on rows, so it lists itself as its only target to
 * compute.
 */
package com.fr.bi.cube.engine.calculator.key.single;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.general.ComparatorUtils;

/**
 * 记录数：行数，或某一列不重复的值的个数
 */
public class CountKey implements BITargetKey {
    private static final long serialVersionUID = 3386416812913606853L;

    private ColumnKey key;

    /**
     * 统计不重复值的列，null时统计行数
     */
    private ColumnKey distinctKey;

    public CountKey(ColumnKey key, ColumnKey distinctKey) {
        this.key = key;
        this.distinctKey = distinctKey;
    }

    @Override
    public BITableKey createKey() {
        return key.createKey();
    }

    @Override
    public BITargetKey[] createCalcualteTargets() {
        return new BITargetKey[]{this};
    }

    /**
     * @param gvi 表中的行
     * @return 行数或不重复值的个数
     */
    @Override
    public double calculate(GroupValueIndex gvi) {
        if (distinctKey == null) {
            return gvi.get1PostionCount();
        }
        return CubeQueryEngine.getInstance().getTableIndex(distinctKey).getDistinctCountValue(gvi, distinctKey.getColumnIndex());
    }

    @Override
    public int hashCode() {
        // Identity uses the column's table rather than the column itself, so two counts on
        // different columns of one table, with the same distinct column, are equal.
        return 31 * createKey().hashCode() + (distinctKey == null ? 0 : distinctKey.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CountKey)) {
            return false;
        }
        CountKey other = (CountKey) obj;
        return ComparatorUtils.equals(createKey(), other.createKey()) && ComparatorUtils.equals(distinctKey, other.distinctKey);
    }
}
