/*
 * Tracks the smallest value that toNumber turns into a number; reset clears it, and getResult
 * gives 0 when no number was seen.
 */
package com.fr.data.util.function;

/**
 * 最小值, 只计数字; 没有数字时为0.
 */
public class MinFunction extends DataFunction {
    private Double min = null;

    public void reset() {
        min = null;
    }

    public void addData(Object data) {
        Number n = toNumber(data);
        // A null min means nothing has been counted yet, so the first number is taken as it is;
        // inputs 5 then 3 leave 3.
        if (n != null && (min == null || n.doubleValue() < min.doubleValue())) {
            min = new Double(n.doubleValue());
        }
    }

    public Object getResult() {
        return min == null ? new Double(0) : min;
    }

    public String getFormula() {
        return "MIN";
    }
}
