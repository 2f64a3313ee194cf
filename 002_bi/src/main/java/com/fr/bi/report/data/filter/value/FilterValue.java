/*
 * Common contract for filter values. Each one reports a type code and turns its condition, for one
 * column of one table, into a group value index of the matching rows.
 */
package com.fr.bi.report.data.filter.value;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

/**
 * 细化过滤条件
 *
 */
public interface FilterValue extends ParseJSONWithUID {
    public int hashCode();

    public int getType();

    /**
     * 根据各自的过滤条件得到rbm。
     *
     * @param columnKey 过滤的目标列名
     * @param tableKey  列所属表名
     * @return 索引图
     */
    public GroupValueIndex createFilterIndex(ColumnKey columnKey, BITableKey tableKey);
}
