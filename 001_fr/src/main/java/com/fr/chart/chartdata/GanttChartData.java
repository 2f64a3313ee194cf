/*
 * Holds Gantt chart data: step labels go to ChartData as categories, and for each item five
 * parallel [item][step] arrays give planned and actual start and end times and progress. Every
 * getter goes through valueAt, which turns a null array, a null row or an out-of-range index into
 * null. The time getters then map a missing or unconvertible value to -1.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.DateUtils;

import java.util.Date;

/**
 * 甘特图的数据: 分类是步骤, 每个项目(系列)在每个步骤上有计划起止时间, 实际起止时间和进度.
 * 时间以秒(从1970年起)表示, 没有值时为-1.
 */
public class GanttChartData extends ChartData {

    private static final long serialVersionUID = 3356713961830707352L;

    private Object[] items;
    private Object[][] planStart;
    private Object[][] planEnd;
    private Object[][] realStart;
    private Object[][] realEnd;
    private Object[][] progress;

    /**
     * @param steps     步骤(分类)
     * @param items     项目(系列)
     * @param planStart 计划开始, [项目][步骤]
     * @param planEnd   计划结束
     * @param realStart 实际开始
     * @param realEnd   实际结束
     * @param progress  进度(0~1)
     */
    public GanttChartData(Object[] steps, Object[] items, Object[][] planStart, Object[][] planEnd,
                          Object[][] realStart, Object[][] realEnd, Object[][] progress) {
        super(steps);
        // A null items array becomes empty so getItemCount and getItem need no null check; the
        // five value arrays are stored as given and may be null.
        this.items = items == null ? new Object[0] : items;
        this.planStart = planStart;
        this.planEnd = planEnd;
        this.realStart = realStart;
        this.realEnd = realEnd;
        this.progress = progress;
    }

    public int getItemCount() {
        return items.length;
    }

    public Object getItem(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }

    private static Object valueAt(Object[][] array, int item, int step) {
        // Each level is checked separately because rows may be null or of different lengths; e.g.
        // item 4 of a three-row array yields null, and so -1.
        if (array == null || item < 0 || item >= array.length || array[item] == null
                || step < 0 || step >= array[item].length) {
            return null;
        }
        return array[item][step];
    }

    private static double time(Object[][] array, int item, int step) {
        Object value = valueAt(array, item, step);
        if (value == null) {
            return -1;
        }
        // A Number is taken as milliseconds since the epoch for java.util.Date; any other value
        // goes to DateUtils, and when that yields null the result is -1.
        Date date = value instanceof Number ? new Date(((Number) value).longValue()) : DateUtils.object2Date(value, true);
        return date == null ? -1 : ChartBaseUtils.date2Int(date, 6);
    }

    public double getPlanStart(int item, int step) {
        return time(planStart, item, step);
    }

    public double getPlanEnd(int item, int step) {
        return time(planEnd, item, step);
    }

    public double getRealStart(int item, int step) {
        return time(realStart, item, step);
    }

    public double getRealEnd(int item, int step) {
        return time(realEnd, item, step);
    }

    /**
     * 进度, 没有时为-1
     */
    public double getProgress(int item, int step) {
        // Progress goes through ChartData.object2Number, so a missing cell or one it does not
        // convert gives -1, while a stored 0.5 returns 0.5.
        Number number = object2Number(valueAt(progress, item, step));
        return number == null ? -1 : number.doubleValue();
    }
}
