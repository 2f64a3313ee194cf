/*
 * Implements the SQRT formula function. A wrong argument count, a non-number or a negative gives
 * an error value; an exact whole root comes back as an Integer, anything else as a Double.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * SQRT(number): 返回数的平方根, 负数时出错。
 */
public class SQRT extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        Number n = FunctionHelper.number(args[0]);
        if (n == null || n.doubleValue() < 0) {
            return Primitive.ERROR_VALUE;
        }
        double d = Math.sqrt(n.doubleValue());
        // sqrt(16) = 4.0 equals its rint and fits an int, so it becomes Integer 4; sqrt(2) stays a
        // Double.
        return d == Math.rint(d) && d <= Integer.MAX_VALUE ? (Number) Integer.valueOf((int) d) : Double.valueOf(d);
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "SQRT(number): 返回数的平方根, 负数时出错。";
    }

    public String getEN() {
        return "SQRT(number): returns the square root of the number; an error for negative numbers.";
    }
}
