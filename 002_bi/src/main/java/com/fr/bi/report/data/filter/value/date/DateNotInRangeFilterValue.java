/*
 * Complement of the in-range date filter, with type code 1: rows outside the inherited range,
 * among the table's shown rows, pass.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

public class DateNotInRangeFilterValue extends DateRangeFilterValue {
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey columnKey, BITableKey tableKey) {
        // With no range, nothing is excluded and all shown rows pass.
        if (range == null) {
            return CubeQueryEngine.getInstance().getTableIndex(columnKey).getAllShowIndex();
        }
        // The negated in-range index is ANDed with the shown rows, so the result stays within
        // them.
        return super.createFilterIndex(columnKey, tableKey).NOT().AND(CubeQueryEngine.getInstance().getTableIndex(columnKey).getAllShowIndex());
    }
}
