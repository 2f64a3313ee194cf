/*
 * Keeps rows whose date is null by returning the engine's null-date index for the column
 * unchanged. Like the not-null filter, it parses nothing from JSON, binds no parameter and has
 * type code 2.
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
 * 空值
 *
 */
public class DateNullFilterValue implements DateFilterValue {
    public void parseJSON(JSONObject jo, long userId) throws Exception {
    }

    @Override
    public int hashCode() {
        // Hash and equality use only the fixed type code, so any two instances are equal and share
        // a hash.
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
        DateNullFilterValue other = (DateNullFilterValue) obj;
        if (getType() != other.getType())
            return false;
        return true;
    }

    public int getType() {
        return 2;
    }

    @Override
    public GroupValueIndex createFilterIndex(ColumnKey columnKey, BITableKey tableKey) {
        // Unlike the not-null filter, a null index from the engine is returned as is, not replaced
        // by the shown rows.
        return CubeQueryEngine.getInstance().getDateNullIndex2(columnKey, tableKey);
    }

    public void transPara(Map<String, List<TargetFilter>> controller) {

    }

    public String getPara() {
        return null;
    }

}
