/*
 * Adds up every value that toNumber turns into a number and skips the rest; reset sets the total
 * back to 0, which is also the result when nothing was added.
 */
package com.fr.data.util.function;

/**
 * 求和, 不是数字的数据不计.
 */
public class SumFunction extends DataFunction {
    private double sum = 0;

    public void reset() {
        sum = 0;
    }

    public void addData(Object data) {
        Number n = toNumber(data);
        if (n != null) {
            sum += n.doubleValue();
        }
    }

    public Object getResult() {
        return new Double(sum);
    }

    public String getFormula() {
        return "SUM";
    }
}
