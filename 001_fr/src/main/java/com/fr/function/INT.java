/*
 * Formula function rounding its one numeric argument down with Math.floor, so 2.7 gives 2 and -2.3
 * gives -3.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * INT(number): 返回不大于数的最大整数。
 */
public class INT extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        Number n = FunctionHelper.number(args[0]);
        if (n == null) {
            return Primitive.ERROR_VALUE;
        }
        double d = Math.floor(n.doubleValue());
        // Results whose magnitude fits in an int come back as Integer; larger values stay Double
        // so the cast cannot wrap around.
        return Math.abs(d) <= Integer.MAX_VALUE ? (Number) Integer.valueOf((int) d) : Double.valueOf(d);
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "INT(number): 返回不大于数的最大整数。";
    }

    public String getEN() {
        return "INT(number): rounds the number down to the nearest integer.";
    }
}
