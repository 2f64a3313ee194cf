/*
 * Holds a date group value as five int parts, filled from JSON or copied from a bound control's
 * date filter. compareTo orders keys part by part, year first. equals also compares the bound
 * control name, while hashCode uses only the parts, so equal keys always hash alike. Neither
 * compareTo nor equals looks at startSide, and compareTo ignores the control name too, so two keys
 * can compare as 0 yet be unequal.
 */
package com.fr.bi.cube.engine.index.base;

import com.fr.bi.report.data.filter.value.date.DateFilterValue;
import com.fr.bi.report.data.filter.value.date.DateKeyTargetFilterValue;
import com.fr.bi.report.data.filter.value.date.DateRange;
import com.fr.bi.report.data.filter.value.date.DateRangeFilterValue;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * 日期分组的值：0年 1季度 2月(从0开始) 3星期 4日，没有设置的部分为0
 */
public class DateKey implements Comparable<DateKey>, Serializable {
    private static final long serialVersionUID = -1183860926046347405L;

    private static final int SIZE = 5;

    /**
     * 比较时的先后：年、季、月、日、星期
     */
    private static final int[] COMPARE_ORDER = {0, 1, 2, 4, 3};

    /**
     * Same order as the value indexes, not the compare order.
     */
    private static final String[] JSON_NAMES = {"year", "quarter", "month", "week", "day"};

    private int[] values = new int[SIZE];

    /**
     * 绑定的控件名，值由控件的过滤条件决定
     */
    private String paraControl;

    /**
     * 绑定控件为日期区间时，取区间的开始(true)还是结束
     */
    private boolean startSide = true;

    public DateKey() {
    }

    public int get(int index) {
        return values[index];
    }

    public void set(int index, int value) {
        values[index] = value;
    }

    public String getParaControl() {
        return paraControl;
    }

    public void setParaControl(String paraControl) {
        this.paraControl = paraControl;
    }

    public boolean isStartSide() {
        return startSide;
    }

    public void setStartSide(boolean startSide) {
        this.startSide = startSide;
    }

    /**
     * 读取year, quarter, month, week, day中有的部分
     */
    public void parseJSON(JSONObject jo) throws Exception {
        for (int i = 0; i < SIZE; i++) {
            if (jo.has(JSON_NAMES[i])) {
                // Parts missing from the JSON keep their current values. A non-integer value makes
                // getInt throw, and the exception passes to the caller.
                values[i] = jo.getInt(JSON_NAMES[i]);
            }
        }
    }

    /**
     * 用绑定控件的过滤条件的值替换当前值
     *
     * @param filter 控件的过滤条件
     */
    public void transPara(DateFilterValue filter) {
        DateKey value = null;
        if (filter instanceof DateRangeFilterValue) {
            DateRange range = ((DateRangeFilterValue) filter).getRange();
            if (range != null) {
                value = startSide ? range.getStart() : range.getEnd();
            }
        } else if (filter instanceof DateKeyTargetFilterValue) {
            // Takes the first element in the set's iteration order. Elements must be DateKey
            // instances or the cast fails.
            Set keys = ((DateKeyTargetFilterValue) filter).getValues();
            Iterator it = keys == null ? null : keys.iterator();
            if (it != null && it.hasNext()) {
                value = (DateKey) it.next();
            }
        }
        if (value != null) {
            // Copies only the five parts. The control name and startSide stay as they were, and
            // the key is unchanged when no value was found.
            System.arraycopy(value.values, 0, values, 0, SIZE);
        }
    }

    @Override
    public int compareTo(DateKey o) {
        for (int i : COMPARE_ORDER) {
            if (values[i] != o.values[i]) {
                return values[i] < o.values[i] ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DateKey)) {
            return false;
        }
        DateKey other = (DateKey) obj;
        return Arrays.equals(values, other.values) && ComparatorUtils.equals(paraControl, other.paraControl);
    }

    @Override
    public int hashCode() {
        // Excludes paraControl on purpose: it is a subset of what equals checks, so equal keys
        // still get equal hashes.
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
