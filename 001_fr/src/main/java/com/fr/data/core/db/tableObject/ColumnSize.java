/*
 * Holds a column's length and scale. toString gives "" when the size is 0 or less, "(10,2)" for
 * size 10 with scale 2, and "(255)" when the scale is 0.
 */
package com.fr.data.core.db.tableObject;

import java.io.Serializable;

/**
 * 列的长度(和小数位数). 没有给出长度时由数据库按类型决定.
 */
public class ColumnSize implements Serializable {
    private int size;
    private int scale;

    public ColumnSize() {
        this(0, 0);
    }

    public ColumnSize(int size) {
        this(size, 0);
    }

    public ColumnSize(int size, int scale) {
        this.size = size;
        this.scale = scale;
    }

    public int getSize() {
        return size;
    }

    public int getScale() {
        return scale;
    }

    public String toString() {
        return size <= 0 ? "" : scale > 0 ? "(" + size + "," + scale + ")" : "(" + size + ")";
    }
}
