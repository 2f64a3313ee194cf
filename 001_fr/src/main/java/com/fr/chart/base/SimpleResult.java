/*
 * Lets a condition be tested against a single series when only its zero-based index is known: the
 * condition calls back toResult for each column it needs, and only series-index columns get an
 * answer.
 */
package com.fr.chart.base;

import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;

/**
 * 只知道系列序号的结果, 用来按系列序号匹配条件属性.
 */
public class SimpleResult implements Result {

    private int seriesIndex;

    public SimpleResult(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    /**
     * 判断是否满足条件
     *
     * @param condition 条件
     * @param c         计算器
     * @return 满足返回true
     */
    public boolean evalWithCondition(Condition condition, Calculator c) {
        // A null condition never matches.
        return condition == null ? false : condition.eval(this, c);
    }

    /**
     * 只能给出系列序号(从1开始), 其他列返回null
     */
    public Object toResult(CommonCondition cc) {
        String columnName = cc.getColumnName();
        if (ComparatorUtils.equals(columnName, ChartConstants.SERIES_INDEX)
                || ArrayUtils.contains(ChartConstants.SERIES_INDEX_KEYS, columnName)) {
            // Converts the zero-based index to one-based, so the first series, index 0, yields 1.
            return new Integer(seriesIndex + 1);
        }
        return null;
    }
}
