/*
 * Wraps the row set that survives the current filters and combines it with further filters into
 * new wrappers; null stands for no filter.
 */
package com.fr.bi.cube.engine.index;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * 当前用户、联动等过滤条件算出的目标表中可用的行
 */
public class ColumnkeyGVIGetter implements Serializable {
    private static final long serialVersionUID = -3366812713938000812L;

    /**
     * 可用的行，null表示不过滤
     */
    private GroupValueIndex calValue;

    public ColumnkeyGVIGetter(GroupValueIndex calValue) {
        this.calValue = calValue;
    }

    public GroupValueIndex getCalValue() {
        return calValue;
    }

    /**
     * Changing the value changes hashCode and equals, so this must not be called while the object
     * sits in a hash-based collection.
     */
    public void setCalValue(GroupValueIndex calValue) {
        this.calValue = calValue;
    }

    /**
     * @param gvi 再加上的过滤条件，null表示不过滤
     * @return 同时满足两个条件的新对象
     */
    public ColumnkeyGVIGetter AND(GroupValueIndex gvi) {
        if (gvi == null) {
            return new ColumnkeyGVIGetter(calValue);
        }
        return new ColumnkeyGVIGetter(calValue == null ? gvi : calValue.AND(gvi));
    }

    @Override
    public int hashCode() {
        // Uses the index's own hash. For the index classes shown that hash is the row count.
        return calValue == null ? 0 : calValue.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ColumnkeyGVIGetter && ComparatorUtils.equals(calValue, ((ColumnkeyGVIGetter) obj).calValue);
    }
}
