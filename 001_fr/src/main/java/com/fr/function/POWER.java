/*
 * Formula function raising its first numeric argument to the power of the second, through
 * OperationUtils.arithmetic with "^".
 */
package com.fr.function;

import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * POWER(number,power): 返回数的乘幂。
 */
public class POWER extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 2) {
            return Primitive.ERROR_NAME;
        }
        // Both operands go through FunctionHelper.number, so a date or non-numeric text in either
        // gives ERROR_VALUE, while a wrong argument count gives ERROR_NAME.
        Number a = FunctionHelper.number(args[0]);
        Number b = FunctionHelper.number(args[1]);
        if (a == null || b == null) {
            return Primitive.ERROR_VALUE;
        }
        return OperationUtils.arithmetic("^", a, b);
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "POWER(number,power): 返回数的乘幂。";
    }

    public String getEN() {
        return "POWER(number,power): returns the number raised to the power.";
    }
}
