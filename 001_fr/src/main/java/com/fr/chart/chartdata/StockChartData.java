/*
 * Stores stock chart data as per-category arrays for open, high, low, close and volume, with the
 * category labels passed to the base class. Null arrays become empty, and each getter returns null
 * for an index outside its own array, so the arrays may differ in length from one another and from
 * the category count. The count getters report each array's length separately.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * 股价图的数据: 每个分类(日期)一组开盘, 最高, 最低, 收盘价和成交量
 */
public class StockChartData extends ChartData {

    private static final long serialVersionUID = 4785624394917263121L;

    private Object[] open;
    private Object[] high;
    private Object[] low;
    private Object[] close;
    private Object[] volumn;

    public StockChartData(Object[] categoryLabels, Object[] open, Object[] high, Object[] low, Object[] close, Object[] volumn) {
        // The category labels go to the base class as given, without the null replacement applied
        // to the value arrays.
        super(categoryLabels);
        this.open = open == null ? new Object[0] : open;
        this.high = high == null ? new Object[0] : high;
        this.low = low == null ? new Object[0] : low;
        this.close = close == null ? new Object[0] : close;
        this.volumn = volumn == null ? new Object[0] : volumn;
    }

    private static Number valueAt(Object[] array, int index) {
        // A negative or too large index yields null; otherwise the entry is converted by the
        // inherited object2Number.
        return index >= 0 && index < array.length ? object2Number(array[index]) : null;
    }

    public Number getOpenValue(int index) {
        return valueAt(open, index);
    }

    public Number getHighValue(int index) {
        return valueAt(high, index);
    }

    public Number getLowValue(int index) {
        return valueAt(low, index);
    }

    public Number getCloseValue(int index) {
        return valueAt(close, index);
    }

    public Number getVolumn(int index) {
        return valueAt(volumn, index);
    }

    public int getOpenCount() {
        return open.length;
    }

    public int getHighCount() {
        return high.length;
    }

    public int getLowCount() {
        return low.length;
    }

    public int getCloseCount() {
        return close.length;
    }

    public int getVolumnCount() {
        return volumn.length;
    }
}
