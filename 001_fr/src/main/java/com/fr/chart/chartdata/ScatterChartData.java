/*
 * Holds scatter chart data as per-series arrays of x and y values, with an original label and a
 * display label for each series. The base class gets a category array sized to the longest point
 * list in x or y, so the point count serves as the category count. Null arguments become empty
 * arrays, so the getters never meet a null outer array, and lookups outside the arrays return null
 * instead of throwing.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.ChartData;

/**
 * 散点图的数据: 每个系列(item)若干个点, x[系列][点], y[系列][点]. 点的个数作为分类个数.
 */
public class ScatterChartData extends ChartData {

    private static final long serialVersionUID = -1960101539577021873L;

    protected Object[] itemOriginalLabels;
    protected Object[] itemPresentLabels;
    protected Object[][] x;
    protected Object[][] y;

    public ScatterChartData(Object[] items, Object[][] x, Object[][] y) {
        // maxLength runs on the arguments before null replacement and copes with null itself; e.g.
        // x = {{1,2},{3}} and y = {{4,5,6}} give a base category array of length 3.
        super(new Object[maxLength(x, y)]);
        this.itemOriginalLabels = items == null ? new Object[0] : items;
        // Display labels start as the very same array as the original labels until setItemLabels
        // supplies others.
        this.itemPresentLabels = this.itemOriginalLabels;
        this.x = x == null ? new Object[0][] : x;
        this.y = y == null ? new Object[0][] : y;
    }

    /**
     * 各系列中点数的最大值
     */
    protected static int maxLength(Object[][] a, Object[][] b) {
        int max = 0;
        Object[][][] all = new Object[][][]{a, b};
        for (int k = 0; k < all.length; k++) {
            // A null x or y, or a null series inside one, counts as length 0, so two null
            // arguments give 0.
            for (int i = 0; all[k] != null && i < all[k].length; i++) {
                max = Math.max(max, all[k][i] == null ? 0 : all[k][i].length);
            }
        }
        return max;
    }

    protected static Number valueAt(Object[][] array, int item, int index) {
        // A bad series or point index, or a null series row, yields null; a series shorter than
        // the longest one just has no value at its tail.
        if (item < 0 || item >= array.length || array[item] == null || index < 0 || index >= array[item].length) {
            return null;
        }
        return object2Number(array[item][index]);
    }

    /**
     * 设置系列名的原始值和显示值
     */
    public void setItemLabels(Object[] originalLabels, Object[] presentLabels) {
        this.itemOriginalLabels = originalLabels == null ? new Object[0] : originalLabels;
        // A null presentLabels falls back to the original labels, so both getters keep working.
        this.itemPresentLabels = presentLabels == null ? this.itemOriginalLabels : presentLabels;
    }

    /**
     * 系列个数
     */
    public int getItemCount() {
        // The count comes from the labels, not from x or y, so series rows without a label are not
        // counted.
        return itemOriginalLabels.length;
    }

    public Object getOriginalItem(int index) {
        return index >= 0 && index < itemOriginalLabels.length ? itemOriginalLabels[index] : null;
    }

    public Object getPresentItem(int index) {
        return index >= 0 && index < itemPresentLabels.length ? itemPresentLabels[index] : null;
    }

    public Number getX(int item, int index) {
        return valueAt(x, item, index);
    }

    public Number getY(int item, int index) {
        return valueAt(y, item, index);
    }
}
