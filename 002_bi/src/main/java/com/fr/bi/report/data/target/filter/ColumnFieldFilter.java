/*
 * Filter on a string column. parseJSON builds a column key from 'statistics_element' and a string
 * condition from 'filter_value' via BIConstant.STRINGFILTERTYPE. createFilterIndex then asks that
 * condition for the matching rows of the target table.
 */
package com.fr.bi.report.data.target.filter;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.data.BIConstant;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.filter.value.string.StringFilterValue;
import com.fr.json.JSONObject;

/**
 * 字符串字段上的过滤条件
 */
public class ColumnFieldFilter implements TargetFilter {

    /**
     * Derived from the parsed column; stays null until a JSON object with 'statistics_element' is
     * parsed.
     */
    private ColumnKey ck;

    private StringFilterValue filterValue;

    /**
     * @return 过滤的字段
     */
    public ColumnKey getCk() {
        return ck;
    }

    /**
     * 读取字段statistics_element和条件filter_value
     */
    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        // Each key is optional; a missing one leaves its field null, and createFilterIndex then
        // returns null.
        if (jo.has("statistics_element")) {
            BIDataColumn column = new BIDataColumn();
            column.parseJSON(jo.getJSONObject("statistics_element"));
            ck = column.createColumnKey();
        }
        if (jo.has("filter_value")) {
            filterValue = BIConstant.STRINGFILTERTYPE.createStringFilterValue(jo.getJSONObject("filter_value"), userId);
        }
    }

    /**
     * 没有字段或条件时为null，表示不过滤
     */
    @Override
    public GroupValueIndex createFilterIndex(BITableKey targetTable) {
        if (ck == null || filterValue == null) {
            return null;
        }
        return filterValue.createFilterIndex(ck, targetTable);
    }
}
