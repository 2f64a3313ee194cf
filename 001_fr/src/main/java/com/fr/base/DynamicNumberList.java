/*
 * Keeps one int per index and grows when a higher index is set. Any index that was never set, is
 * negative or lies beyond the size reads as the default. Range sums add these per-index values.
 */
package com.fr.base;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 整数(如像素)的列表: 没有设置过的位置取默认值, 设置时自动变长.
 */
public class DynamicNumberList implements Serializable, Cloneable {

    private int defaultValue;
    private int[] values;
    /**
     * Marks which slots were set, so a stored 0 is told apart from an unset slot that reads as the
     * default.
     */
    private boolean[] assigned;
    /**
     * Logical length: the larger of the initial size and one past the highest index set,
     * independent of array capacity.
     */
    private int size;

    /**
     * @param defaultValue 默认值
     * @param size         初始长度
     */
    public DynamicNumberList(int defaultValue, int size) {
        this.defaultValue = defaultValue;
        this.size = Math.max(size, 0);
        // Capacity is at least 8 even when the logical size is smaller.
        this.values = new int[Math.max(size, 8)];
        this.assigned = new boolean[values.length];
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        if (index < 0 || index >= size || !assigned[index]) {
            return defaultValue;
        }
        return values[index];
    }

    public void set(int index, int value) {
        // Negative indexes are ignored without error.
        if (index < 0) {
            return;
        }
        if (index >= values.length) {
            // Grows to at least double the capacity or just enough for the index. For example,
            // capacity 8 and set(20) gives 21; capacity 8 and set(9) gives 16.
            int capacity = Math.max(index + 1, values.length * 2);
            values = Arrays.copyOf(values, capacity);
            assigned = Arrays.copyOf(assigned, capacity);
        }
        values[index] = value;
        assigned[index] = true;
        size = Math.max(size, index + 1);
    }

    /**
     * [from, to)的和
     */
    public int getRangeValue(int from, int to) {
        int sum = 0;
        // Sums through get, so unset or out-of-range positions each add the default; from >= to
        // gives 0.
        for (int i = from; i < to; i++) {
            sum += get(i);
        }
        return sum;
    }

    /**
     * [0, to)的和
     */
    public int getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicNumberList cloned = (DynamicNumberList) super.clone();
        // Both arrays are copied so a set on the clone leaves the original unchanged.
        cloned.values = values.clone();
        cloned.assigned = assigned.clone();
        return cloned;
    }
}
