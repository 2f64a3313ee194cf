/*
 * Adds, as doubles, the values that toNumber accepts and divides by how many there were. For
 * example, "1", true and "x" give (1+1)/2 = 1.0.
 */
package com.fr.data.util.function;

/**
 * 平均值, 只计数字; 没有数字时为0.
 */
public class AverageFunction extends DataFunction {
    private double sum = 0;
    private int count = 0;

    public void reset() {
        sum = 0;
        count = 0;
    }

    public void addData(Object data) {
        Number n = toNumber(data);
        if (n != null) {
            sum += n.doubleValue();
            count++;
        }
    }

    public Object getResult() {
        return new Double(count == 0 ? 0 : sum / count);
    }

    public String getFormula() {
        return "AVERAGE";
    }
}
