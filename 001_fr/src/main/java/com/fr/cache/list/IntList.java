/*
 * Implements a growable list of primitive ints backed by an array plus a count, where only the
 * first size slots are meaningful. Static helpers build arrays from a range, a union of two
 * arrays, or a decimal text list. unionArray relies on the required call order addAll, then sort,
 * then removeEqual. equals, hashCode, toString and toArray all look only at the first size
 * elements.
 */
package com.fr.cache.list;

import java.io.Serializable;
import java.util.Arrays;

/**
 * int的可变长列表, 不装箱.
 */
public class IntList implements Cloneable, Serializable {
    private int[] data;
    private int size;

    public IntList() {
        this(10);
    }

    public IntList(int initialCapacity) {
        // The capacity is forced to at least 1, so the doubling in ensureCapacity always grows the
        // array.
        data = new int[Math.max(initialCapacity, 1)];
    }

    /**
     * 0到n-1的数组.
     */
    public static int[] range(int n) {
        // A zero or negative n gives an empty array.
        int[] result = new int[Math.max(n, 0)];
        for (int i = 0; i < result.length; i++) {
            result[i] = i;
        }
        return result;
    }

    /**
     * 两个数组的并集, 从小到大排列, 没有重复. 一个为null时为另一个.
     */
    public static int[] unionArray(int[] a, int[] b) {
        if (a == null) {
            // The other array itself is returned, not a new array. Both null gives null.
            return b;
        }
        if (b == null) {
            return a;
        }
        IntList list = new IntList(a.length + b.length);
        list.addAll(a);
        list.addAll(b);
        list.sort();
        // removeEqual only merges neighbours, so the sort must come first. For example, {3,1} and
        // {1,2} become 3,1,1,2, then 1,1,2,3, then 1,2,3.
        list.removeEqual();
        return list.toArray();
    }

    /**
     * 按分隔符拆开的十进制整数, 如 "3,1,5"; "2-4" 表示2到4. 空白和不是数字的部分被跳过.
     */
    public static IntList toIntListDecimal(String str, char separator) {
        IntList list = new IntList();
        if (str == null) {
            return list;
        }
        int start = 0;
        // The loop runs one step past the end so that the last part, which has no trailing
        // separator, is also processed.
        for (int i = 0; i <= str.length(); i++) {
            if (i == str.length() || str.charAt(i) == separator) {
                String part = str.substring(start, i).trim();
                start = i + 1;
                if (part.length() == 0) {
                    continue;
                }
                try {
                    // The search for a dash starts at position 1, so a leading minus is read as a
                    // sign. "-3" is a single value, while "-2-1" is the range -2, -1, 0, 1. A
                    // reversed range such as "4-2" adds nothing.
                    int dash = part.indexOf('-', 1);
                    if (dash > 0) {
                        // Both bounds are parsed before anything is added. If either bound fails
                        // to parse, the whole range is skipped rather than partly added.
                        int from = Integer.parseInt(part.substring(0, dash).trim());
                        int to = Integer.parseInt(part.substring(dash + 1).trim());
                        for (int v = from; v <= to; v++) {
                            list.add(v);
                        }
                    } else {
                        list.add(Integer.parseInt(part));
                    }
                } catch (NumberFormatException e) {
                    // 不是数字的部分不要
                }
            }
        }
        return list;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            // Growth is to the larger of the needed size and double the current length. For
            // example, a full 10-slot array grows to 20 on the next add, while addAll of 25 values
            // into it grows straight to 35.
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }

    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    public void add(int index, int value) {
        // index may equal size, which appends at the end.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        ensureCapacity(size + 1);
        // The tail shifts right by one to open a slot at index.
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    public void addAll(int[] values) {
        if (values == null) {
            return;
        }
        ensureCapacity(size + values.length);
        System.arraycopy(values, 0, data, size, values.length);
        size += values.length;
    }

    public void addAll(IntList list) {
        if (list == null) {
            return;
        }
        ensureCapacity(size + list.size);
        System.arraycopy(list.data, 0, data, size, list.size);
        size += list.size;
    }

    public int get(int index) {
        checkIndex(index);
        return data[index];
    }

    public void set(int index, int value) {
        checkIndex(index);
        data[index] = value;
    }

    /**
     * 删掉第index个, 返回它的值.
     */
    public int remove(int index) {
        checkIndex(index);
        int old = data[index];
        // The elements after index shift left by one. The old last slot keeps a stale value that
        // lies beyond size.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return old;
    }

    /**
     * 删掉第一个等于value的值, 返回是否删掉了.
     */
    public boolean removeValue(int value) {
        int index = indexOf(value);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    /**
     * 删掉与前一个相等的值; 排序后调用即去掉所有重复.
     */
    public void removeEqual() {
        if (size == 0) {
            return;
        }
        int n = 1;
        for (int i = 1; i < size; i++) {
            // Each value is compared with the last kept value, not with its original neighbour.
            // For example, 1,1,2,2,3 compacts in place to 1,2,3 and size becomes 3.
            if (data[i] != data[n - 1]) {
                data[n++] = data[i];
            }
        }
        size = n;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public void clear() {
        // Only the count is reset. The array keeps its capacity and its old values.
        size = 0;
    }

    public boolean contain(int value) {
        return indexOf(value) >= 0;
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 从小到大排序.
     */
    public void sort() {
        // Only the used range is sorted, so stale slots beyond size stay out of the order.
        Arrays.sort(data, 0, size);
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    public Object clone() {
        try {
            IntList cloned = (IntList) super.clone();
            // The backing array is copied so that the clone and the original change independently.
            cloned.data = data.clone();
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IntList)) {
            return false;
        }
        IntList other = (IntList) obj;
        if (size != other.size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (data[i] != other.data[i]) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int h = 1;
        for (int i = 0; i < size; i++) {
            // Uses the same 31-based formula as List.hashCode over the used elements, so lists
            // that are equal also hash equally.
            h = 31 * h + data[i];
        }
        return h;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }
}
