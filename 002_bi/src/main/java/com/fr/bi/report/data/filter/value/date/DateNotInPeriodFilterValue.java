/*
 * Complement of the in-period filter. It queries the same range, negates the index and keeps only
 * the table's shown rows. It inherits type code 6 and needs transPara to have set the range.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.cube.engine.store.DateColumnKey;

public class DateNotInPeriodFilterValue extends DateInPeriodFilterValue {

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey columnKey, BITableKey tableKey) {
        DateColumnKey dck = new DateColumnKey(columnKey, 0, 0);
        return CubeQueryEngine.getInstance().getDateRangeIndex(dck, tableKey, range).NOT().AND(CubeQueryEngine.getInstance().getTableIndex(columnKey).getAllShowIndex());
    }

}
