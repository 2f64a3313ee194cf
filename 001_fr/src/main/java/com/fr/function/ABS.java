/*
 * Formula function returning the absolute value of its one numeric argument. A wrong argument
 * count gives ERROR_NAME, and a value FunctionHelper.number cannot read as a number, dates
 * included, gives ERROR_VALUE.
 */
package com.fr.function;

import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * ABS(number): 返回数的绝对值。
 */
public class ABS extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        Number n = FunctionHelper.number(args[0]);
        if (n == null) {
            return Primitive.ERROR_VALUE;
        }
        // Negatives become 0 - n through OperationUtils.arithmetic; zero and positives are
        // returned as the same object.
        return n.doubleValue() < 0 ? OperationUtils.arithmetic("-", Integer.valueOf(0), n) : n;
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "ABS(number): 返回数的绝对值。";
    }

    public String getEN() {
        return "ABS(number): returns the absolute value of the number.";
    }
}
