/*
 * Implements the SUM formula function. Arguments are flattened, each value that converts to a
 * number is added through OperationUtils.arithmetic, and other values are skipped.
 */
package com.fr.function;

import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.List;

/**
 * SUM(number1,number2,…): 求所有参数(数组展开)中数的和, 不是数的值忽略。
 */
public class SUM extends AbstractFunction {

    public Object run(Object[] args) {
        // Starting from Integer 0 means no arguments, or only non-numbers, give 0. The total then
        // takes whatever numeric type each addition returns.
        Object sum = Integer.valueOf(0);
        List values = FunctionHelper.flatten(args);
        for (int i = 0; i < values.size(); i++) {
            Number n = FunctionHelper.number(values.get(i));
            if (n != null) {
                sum = OperationUtils.arithmetic("+", (Number) sum, n);
            }
        }
        return sum;
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "SUM(number1,number2,…): 求所有参数(数组展开)中数的和, 不是数的值忽略。";
    }

    public String getEN() {
        return "SUM(number1,number2,...): returns the sum of all the numbers in the arguments; arrays are expanded and non-numbers ignored.";
    }
}
