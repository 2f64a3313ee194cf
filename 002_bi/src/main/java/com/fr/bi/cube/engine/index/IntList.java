/*
 * Growable list of primitive ints backed by an array. It also serves int-by-long lookups.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.build.IntLongLookup;

import java.io.Serializable;

/**
 * 可自动增长的int列表，不做装箱.
 */
public class IntList implements IntLongLookup, Serializable, Cloneable {
    private static final long serialVersionUID = 2981528302519574711L;

    private static final int DEFAULT_CAPACITY = 16;

    private int[] data;

    private int size;

    public IntList() {
        this(DEFAULT_CAPACITY);
    }

    public IntList(int capacity) {
        // A capacity of at least 1 keeps the doubling in add from staying at 0.
        data = new int[Math.max(capacity, 1)];
    }

    /**
     * 在末尾加一个值
     *
     * @param value 值
     */
    public void add(int value) {
        if (size == data.length) {
            // Doubling gives amortized constant-time appends. Example: capacity 16 grows to 32 on
            // the seventeenth add.
            int[] newData = new int[data.length << 1];
            System.arraycopy(data, 0, newData, 0, size);
            data = newData;
        }
        data[size++] = value;
    }

    public int get(int index) {
        // There is no check against size, so index must be below size. Slots past size can still
        // hold old values after clear.
        return data[index];
    }

    @Override
    public int get(long index) {
        // The long index is narrowed to int, so it must fit in int range.
        return data[(int) index];
    }

    public void set(int index, int value) {
        data[index] = value;
    }

    /**
     * @return 列表中有这个值时返回true
     */
    public boolean contain(int value) {
        // Linear scan over the first size entries.
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return size;
    }

    public void clear() {
        // Keeps the backing array, so capacity is reused.
        size = 0;
    }

    /**
     * @return 有效部分的拷贝
     */
    public int[] toArray() {
        int[] result = new int[size];
        System.arraycopy(data, 0, result, 0, size);
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        IntList list = (IntList) super.clone();
        // Copies the backing array so the clone and the original do not share storage.
        list.data = data.clone();
        return list;
    }
}
