/*
 * Date range filter with type code 0; all of its behaviour is inherited.
 */
package com.fr.bi.report.data.filter.value.date;

/**
 * 在某段时间，例如数据在19700101至19740101里。
 */
public class DateInRangeFilterValue extends DateRangeFilterValue {

    @Override
    public int getType() {
        return 0;
    }

}
