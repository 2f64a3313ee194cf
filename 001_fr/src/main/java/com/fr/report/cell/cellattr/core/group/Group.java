/*
 * Pairs a group's value with the row numbers that belong to it; toString prints both, so value 5
 * with rows {0, 3} gives "5:[0, 3]".
 */
package com.fr.report.cell.cellattr.core.group;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 数据列扩展出的一组: 这一组的值, 以及它包含的数据行.
 */
public class Group implements Serializable {
    private Object value;
    private int[] array;

    public Group(Object value, int[] array) {
        this.value = value;
        // The caller's array is kept as is, not copied, so later changes to it show through
        // getArray.
        this.array = array;
    }

    public Object getValue() {
        return value;
    }

    /**
     * 这一组的数据行号.
     */
    public int[] getArray() {
        return array;
    }

    public String toString() {
        return value + ":" + Arrays.toString(array);
    }
}
