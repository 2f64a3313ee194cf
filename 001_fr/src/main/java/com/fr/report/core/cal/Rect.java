/*
 * An inclusive cell rectangle with public mutable edges, grown by union and tested by contain.
 * Equality and hashing use all four edges.
 */
package com.fr.report.core.cal;

import java.io.Serializable;

/**
 * 单元格区域, 四条边都含在区域中: 列 left 到 right, 行 top 到 bottom.
 */
public class Rect implements Cloneable, Serializable {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * 扩大到同时包含另一区域.
     */
    public void union(Rect rect) {
        // Example: Rect(0, 0, 1, 1) united with Rect(2, -1, 3, 0) becomes Rect(0, -1, 3, 1).
        left = Math.min(left, rect.left);
        top = Math.min(top, rect.top);
        right = Math.max(right, rect.right);
        bottom = Math.max(bottom, rect.bottom);
    }

    /**
     * The arguments are row then column, the reverse of the constructor's left-first order.
     * Example: Rect(1, 2, 3, 4) contains row 2, column 1, but not row 1, column 2.
     */
    public boolean contain(int row, int column) {
        return row >= top && row <= bottom && column >= left && column <= right;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof Rect && left == ((Rect) o).left && top == ((Rect) o).top
                && right == ((Rect) o).right && bottom == ((Rect) o).bottom;
    }

    /**
     * The hash comes from the public mutable fields, so a Rect must not be changed while it is a
     * key in a hash set or map.
     */
    public int hashCode() {
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }

    public String toString() {
        return "Rect[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
