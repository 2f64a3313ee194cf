/*
 * Implements the ROUNDDOWN formula function. The first argument is read as a number and truncated
 * toward zero with BigDecimal. The result is an Integer when no decimals remain and the value
 * fits, otherwise a Double.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * ROUNDDOWN(number,num_digits): 把数向零的方向舍去到num_digits位小数, 省略时为0位。
 */
public class ROUNDDOWN extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Number n = FunctionHelper.number(args[0]);
        if (n == null) {
            return Primitive.ERROR_VALUE;
        }
        int digits = args.length > 1 ? FunctionHelper.toInt(args[1], 0) : 0;
        // Building the BigDecimal from toString keeps the written digits, so -2.679 with 2 digits
        // gives -2.67. A negative digit count cuts left of the point, so 1234 with -2 gives 1200.
        BigDecimal bd = new BigDecimal(n.toString()).setScale(digits, RoundingMode.DOWN);
        // Larger magnitudes go out as Double, so intValue never wraps.
        if (digits <= 0 && bd.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
            return Integer.valueOf(bd.intValue());
        }
        return Double.valueOf(bd.doubleValue());
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "ROUNDDOWN(number,num_digits): 把数向零的方向舍去到num_digits位小数, 省略时为0位。";
    }

    public String getEN() {
        return "ROUNDDOWN(number,num_digits): rounds the number toward zero to num_digits decimals (0 if omitted).";
    }
}
