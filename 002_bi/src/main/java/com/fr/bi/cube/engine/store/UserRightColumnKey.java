/*
 * A group-cache key that adds a row filter, such as a user's rights, to a table key. Two keys are
 * equal when the parent key matches and their filter getters are equal. The hash mixes in the
 * filter's hash the same way, so equal keys hash alike.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.ColumnkeyGVIGetter;
import com.fr.general.ComparatorUtils;

/**
 * 分组缓存键中代表用户权限等过滤条件的一项：同一目标表、同样可用的行时相等
 */
public class UserRightColumnKey extends ColumnKey {
    private static final long serialVersionUID = 4922150004547587563L;

    private ColumnkeyGVIGetter filterIndex;

    public UserRightColumnKey(ColumnkeyGVIGetter filterIndex, BITableKey tableKey) {
        // Passes -1 as the parent's second argument, because the filter, not a column of the
        // table, is what tells these keys apart.
        super(tableKey, -1);
        this.filterIndex = filterIndex;
    }

    public ColumnkeyGVIGetter getFilterIndex() {
        return filterIndex;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (filterIndex == null ? 0 : filterIndex.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // The cast runs only after super.equals returns true; if that ever accepted an object of
        // another class, the cast would throw ClassCastException.
        return super.equals(obj) && ComparatorUtils.equals(filterIndex, ((UserRightColumnKey) obj).filterIndex);
    }
}
