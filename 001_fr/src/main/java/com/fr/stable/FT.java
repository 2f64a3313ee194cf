/*
 * Mutable half-open row or column interval with value equality.
 */
package com.fr.stable;

import java.io.Serializable;

/**
 * 行或列的区间[from, to), 包含from不包含to
 */
public class FT implements Serializable {

    /**
     * Nothing keeps from <= to; FT(2, 5) covers 2, 3 and 4 and has length 3, while FT(5, 2) gives
     * length -3.
     */
    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setTo(int to) {
        this.to = to;
    }

    /**
     * 区间中的个数
     */
    public int length() {
        return to - from;
    }

    public boolean equals(Object obj) {
        return obj instanceof FT && ((FT) obj).from == from && ((FT) obj).to == to;
    }

    public int hashCode() {
        return from * 31 + to;
    }

    public String toString() {
        return "[" + from + "," + to + ")";
    }
}
