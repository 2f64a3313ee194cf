/*
 * Formula function taking the remainder of two numeric arguments through OperationUtils.arithmetic
 * with the "%" operator. The sign of the result and the handling of a zero divisor are whatever
 * that operator gives.
 */
package com.fr.function;

import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * MOD(number,divisor): 返回两数相除的余数, 符号与除数相同。
 */
public class MOD extends AbstractFunction {

    public Object run(Object[] args) {
        // A wrong argument count gives ERROR_NAME; a value FunctionHelper.number rejects, such as
        // a date or non-numeric text, gives ERROR_VALUE below.
        if (args.length != 2) {
            return Primitive.ERROR_NAME;
        }
        Number a = FunctionHelper.number(args[0]);
        Number b = FunctionHelper.number(args[1]);
        if (a == null || b == null) {
            return Primitive.ERROR_VALUE;
        }
        return OperationUtils.arithmetic("%", a, b);
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "MOD(number,divisor): 返回两数相除的余数, 符号与除数相同。";
    }

    public String getEN() {
        return "MOD(number,divisor): returns the remainder of the division, with the sign of the divisor.";
    }
}
