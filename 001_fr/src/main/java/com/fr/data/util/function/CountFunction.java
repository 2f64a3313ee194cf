/*
 * Counts every value that is neither null nor Primitive.NULL, numeric or not, so "x", 0 and ""
 * each count.
 */
package com.fr.data.util.function;

/**
 * 个数, 空值不计.
 */
public class CountFunction extends DataFunction {
    private int count = 0;

    public void reset() {
        count = 0;
    }

    public void addData(Object data) {
        if (data != null && !com.fr.stable.Primitive.NULL.equals(data)) {
            count++;
        }
    }

    public Object getResult() {
        return new Integer(count);
    }

    public String getFormula() {
        return "COUNT";
    }
}
