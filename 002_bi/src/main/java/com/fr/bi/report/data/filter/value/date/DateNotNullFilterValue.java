/*
 * Keeps rows whose date is not null by negating the column's null-date index and limiting it to
 * the table's shown rows. It reads nothing from JSON and binds no parameter, so transPara does
 * nothing and getPara returns null.
 */
package com.fr.bi.report.data.filter.value.date;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.target.filter.TargetFilter;
import com.fr.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 非空值
 *
 */
public class DateNotNullFilterValue implements DateFilterValue {
    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
    }

    @Override
    public int hashCode() {
        // Hash and equality depend only on the fixed type code, so all instances are equal and
        // hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + getType();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DateNotNullFilterValue other = (DateNotNullFilterValue) obj;
        if (getType() != other.getType())
            return false;
        return true;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey columnKey, BITableKey tableKey) {
        GroupValueIndex rbm = CubeQueryEngine.getInstance().getDateNullIndex2(columnKey, tableKey);
        // If the engine returns no null index, the column is treated as having no null dates, and
        // every shown row passes.
        if (rbm != null) {
            return rbm.NOT().AND(CubeQueryEngine.getInstance().getTableIndex(tableKey).getAllShowIndex());
        } else {
            return CubeQueryEngine.getInstance().getTableIndex(tableKey).getAllShowIndex();
        }
    }

    @Override
    public void transPara(Map<String, List<TargetFilter>> controller) {

    }

    @Override
    public String getPara() {
        return null;
    }

}
