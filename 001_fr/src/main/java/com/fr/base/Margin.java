/*
 * Holds four page margins as UNIT values, defaulting to 1 inch top and bottom and 0.75 inch left
 * and right, with value equality over all four sides.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * 页边距. 默认上下1英寸, 左右0.75英寸.
 */
public class Margin implements Serializable, Cloneable {

    /**
     * FU per inch; three quarters of it gives 2743200 FU for the side margins.
     */
    private static final long FU_PER_INCH = 3657600L;

    private UNIT top = FU.getInstance(FU_PER_INCH);
    private UNIT left = FU.getInstance(FU_PER_INCH * 3 / 4);
    private UNIT bottom = FU.getInstance(FU_PER_INCH);
    private UNIT right = FU.getInstance(FU_PER_INCH * 3 / 4);

    public Margin() {
    }

    /**
     * Values are stored as given; hashCode calls toFU on each side, so all four must be non-null
     * before hashing.
     */
    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public UNIT getTop() {
        return top;
    }

    public void setTop(UNIT top) {
        this.top = top;
    }

    public UNIT getLeft() {
        return left;
    }

    public void setLeft(UNIT left) {
        this.left = left;
    }

    public UNIT getBottom() {
        return bottom;
    }

    public void setBottom(UNIT bottom) {
        this.bottom = bottom;
    }

    public UNIT getRight() {
        return right;
    }

    public void setRight(UNIT right) {
        this.right = right;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Margin)) {
            return false;
        }
        Margin m = (Margin) obj;
        // Compares the sides one by one through ComparatorUtils.equals.
        return ComparatorUtils.equals(top, m.top) && ComparatorUtils.equals(left, m.left)
                && ComparatorUtils.equals(bottom, m.bottom) && ComparatorUtils.equals(right, m.right);
    }

    public int hashCode() {
        // Weights the sides 1, 3, 5 and 7 in FU and casts the long to int. For example, the
        // defaults give 3657600 + 8229600 + 18288000 + 19202400 = 49377600.
        return (int) (top.toFU() + left.toFU() * 3 + bottom.toFU() * 5 + right.toFU() * 7);
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the UNIT objects of the original.
        return super.clone();
    }
}
