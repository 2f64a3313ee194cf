/*
 * Reads sorted group values from a cube file through a reader and finds positions by binary
 * search. A position is also the number of the matching index in the group index file.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.newio.NIOReader;

import java.util.Comparator;

/**
 * 从cube文件读出的排好序的分组值，第i个值对应分组索引文件中的第i个gvi.
 *
 * @param <T> 值的类型
 */
public abstract class AbstractSortNIOReadList<T> {

    /**
     * 没有分组值时为null：这时分组值文件可以不存在，比如没有建分组索引的数字列
     */
    private NIOReader<T> reader;

    private int size;

    /**
     * Must order values exactly as they were sorted on disk, or the binary search misses values
     * that exist.
     */
    private Comparator comparator;

    protected AbstractSortNIOReadList(NIOReader<T> reader, int size, Comparator comparator) {
        this.reader = reader;
        this.size = size;
        this.comparator = comparator;
    }

    public int size() {
        return size;
    }

    /**
     * Valid only for 0 <= index < size. With size 0 there is no reader to read from.
     */
    public T get(int index) {
        return reader.get(index);
    }

    /**
     * 二分查找每个值的位置
     *
     * @param values 值
     * @return 每个值的位置，没有的值为-1
     */
    public int[] indexOf(T[] values) {
        // One slot per input value, in input order, so result[i] belongs to values[i].
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = indexOf(values[i]);
        }
        return result;
    }

    /**
     * With size 0, high starts at -1 and the reader is never touched. Example: stored [a, c, e],
     * searching d: mid 1 (c < d) gives low 2, mid 2 (e > d) gives high 1, and the loop ends with
     * -1.
     */
    private int indexOf(T value) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            // The unsigned shift halves the sum without turning negative on int overflow.
            int mid = (low + high) >>> 1;
            int c = comparator.compare(get(mid), value);
            if (c < 0) {
                low = mid + 1;
            } else if (c > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    public void clear() {
        // Does nothing when no reader was created.
        if (reader != null) {
            reader.clear();
        }
    }
}
