/*
 * Formula function averaging the numeric values among its flattened arguments. Values
 * FunctionHelper.number rejects, such as non-numeric text, nulls and dates, are skipped and not
 * counted.
 */
package com.fr.function;

import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.List;

/**
 * AVERAGE(number1,number2,…): 求参数(数组展开)中数的平均值, 没有数时为0。
 */
public class AVERAGE extends AbstractFunction {

    public Object run(Object[] args) {
        // sum and count grow only for accepted values: (1, "x", 3) gives sum 4 and count 2, so the
        // result is arithmetic("/", 4, 2).
        Object sum = Integer.valueOf(0);
        int count = 0;
        List values = FunctionHelper.flatten(args);
        for (int i = 0; i < values.size(); i++) {
            Number n = FunctionHelper.number(values.get(i));
            if (n != null) {
                sum = OperationUtils.arithmetic("+", (Number) sum, n);
                count++;
            }
        }
        // A count of 0 returns Integer 0 instead of dividing by zero.
        return count == 0 ? Integer.valueOf(0) : OperationUtils.arithmetic("/", (Number) sum, Integer.valueOf(count));
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "AVERAGE(number1,number2,…): 求参数(数组展开)中数的平均值, 没有数时为0。";
    }

    public String getEN() {
        return "AVERAGE(number1,number2,...): returns the average of the numbers in the arguments, or 0 if there are none.";
    }
}
