/*
 * Filter on a date column whose kind of condition is chosen by the integer 'type' inside
 * 'filter_value'. parseJSON stores the column, creates the matching DateFilterValue subclass and
 * lets it parse the same JSON object. createFilterIndex builds a column key from the column and
 * asks the condition for the matching rows of the target table. getFilterValue exposes the parsed
 * condition, which can be null.
 */
package com.fr.bi.report.data.target.filter;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.report.data.filter.value.date.DateFilterValue;
import com.fr.bi.report.data.filter.value.date.DateInPeriodFilterValue;
import com.fr.bi.report.data.filter.value.date.DateInRangeFilterValue;
import com.fr.bi.report.data.filter.value.date.DateKeyTargetFilterValue;
import com.fr.bi.report.data.filter.value.date.DateNotInRangeFilterValue;
import com.fr.bi.report.data.filter.value.date.DateNotNullFilterValue;
import com.fr.bi.report.data.filter.value.date.DateNullFilterValue;
import com.fr.json.JSONObject;

/**
 * 日期字段上的过滤条件，也用作日期控件的值
 */
public class DateFilter implements TargetFilter {

    private BIDataColumn column;

    private DateFilterValue filterValue;

    public DateFilterValue getFilterValue() {
        return filterValue;
    }

    /**
     * 读取字段statistics_element和条件filter_value，条件的type与各日期条件的getType相同
     */
    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        if (jo.has("statistics_element")) {
            column = new BIDataColumn();
            column.parseJSON(jo.getJSONObject("statistics_element"));
        }
        if (jo.has("filter_value")) {
            JSONObject value = jo.getJSONObject("filter_value");
            // A missing type defaults to 0, the in-range condition; an unknown type yields null,
            // so nothing is parsed and createFilterIndex later returns null.
            filterValue = createFilterValue(value.optInt("type", 0));
            if (filterValue != null) {
                filterValue.parseJSON(value, userId);
            }
        }
    }

    /**
     * Only codes 0, 1, 2, 3, 6 and 7 map to a condition; 4, 5 and every other code return null.
     */
    private static DateFilterValue createFilterValue(int type) {
        switch (type) {
            case 0:
                return new DateInRangeFilterValue();
            case 1:
                return new DateNotInRangeFilterValue();
            case 2:
                return new DateNullFilterValue();
            case 3:
                return new DateNotNullFilterValue();
            case 6:
                return new DateInPeriodFilterValue();
            case 7:
                return new DateKeyTargetFilterValue();
            default:
                return null;
        }
    }

    /**
     * 没有字段或条件时为null，表示不过滤
     */
    @Override
    public GroupValueIndex createFilterIndex(BITableKey targetTable) {
        if (column == null || filterValue == null) {
            return null;
        }
        // The column key is built again on each call rather than cached.
        return filterValue.createFilterIndex(column.createColumnKey(), targetTable);
    }
}
