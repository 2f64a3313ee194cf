/*
 * Keeps the largest value that toNumber accepts, compared as doubles. For example, "3", 7 and "x"
 * give 7.0, and with no numbers the result is 0.0.
 */
package com.fr.data.util.function;

/**
 * 最大值, 只计数字; 没有数字时为0.
 */
public class MaxFunction extends DataFunction {
    private Double max = null;

    public void reset() {
        max = null;
    }

    public void addData(Object data) {
        Number n = toNumber(data);
        if (n != null && (max == null || n.doubleValue() > max.doubleValue())) {
            max = new Double(n.doubleValue());
        }
    }

    public Object getResult() {
        return max == null ? new Double(0) : max;
    }

    public String getFormula() {
        return "MAX";
    }
}
