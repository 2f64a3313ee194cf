/*
 * Growable list of primitive longs backed by an array. It holds the run values of
 * LargeGroupValueIndex.
 */
package com.fr.bi.cube.engine.index;

import java.io.Serializable;

/**
 * 可自动增长的long列表，不做装箱.
 */
public class LongList implements Serializable, Cloneable {
    private static final long serialVersionUID = -4467205376913285130L;

    private static final int DEFAULT_CAPACITY = 16;

    private long[] data;

    private int size;

    public LongList() {
        this(DEFAULT_CAPACITY);
    }

    public LongList(int capacity) {
        // A capacity of at least 1 keeps the doubling in add from staying at 0.
        data = new long[Math.max(capacity, 1)];
    }

    /**
     * 在末尾加一个值
     *
     * @param value 值
     */
    public void add(long value) {
        if (size == data.length) {
            // Capacity doubles when full. Example: capacity 1 becomes 2, then 4, so appends cost
            // amortized constant time.
            long[] newData = new long[data.length << 1];
            System.arraycopy(data, 0, newData, 0, size);
            data = newData;
        }
        data[size++] = value;
    }

    public long get(int index) {
        // There is no check against size, so index must be below size.
        return data[index];
    }

    public void set(int index, long value) {
        data[index] = value;
    }

    public int size() {
        return size;
    }

    public void clear() {
        // Keeps the backing array, so later adds overwrite the old values.
        size = 0;
    }

    /**
     * @return 有效部分的拷贝
     */
    public long[] toArray() {
        long[] result = new long[size];
        System.arraycopy(data, 0, result, 0, size);
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        LongList list = (LongList) super.clone();
        // Copies the backing array so the clone grows and changes on its own.
        list.data = data.clone();
        return list;
    }
}
