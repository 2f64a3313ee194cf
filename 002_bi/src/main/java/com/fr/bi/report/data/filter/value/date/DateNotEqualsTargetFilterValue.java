/*
 * Inverts the date key filter: rows that match none of the keys pass, limited to the table's shown
 * rows. With no keys, the parent returns null and every shown row passes. Type code 7 is
 * inherited.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;

public class DateNotEqualsTargetFilterValue extends DateKeyTargetFilterValue {
    @Override
    public GroupValueIndex createFilterIndex(ColumnKey columnKey, BITableKey tableKey) {
        GroupValueIndex gi = super.createFilterIndex(columnKey, tableKey);
        if (gi == null) {
            return CubeQueryEngine.getInstance().getTableIndex(columnKey).getAllShowIndex();
        }
        return gi.NOT().AND(CubeQueryEngine.getInstance().getTableIndex(columnKey).getAllShowIndex());
    }
}
