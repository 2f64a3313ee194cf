/*
 * Implements the TOINTEGER formula function, which converts one argument to a number and truncates
 * it toward zero through longValue.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * TOINTEGER(text): 把文本或数转为整数(截去小数)。
 */
public class TOINTEGER extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        Number n = FunctionHelper.number(args[0]);
        if (n == null) {
            return Primitive.ERROR_VALUE;
        }
        long l = n.longValue();
        // The narrower type is chosen when it fits. 7.9 and -7.9 give Integer 7 and -7, while
        // 3000000000 changes under the int cast and stays a Long.
        return l == (int) l ? (Number) Integer.valueOf((int) l) : Long.valueOf(l);
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "TOINTEGER(text): 把文本或数转为整数(截去小数)。";
    }

    public String getEN() {
        return "TOINTEGER(text): converts a text or a number to an integer, dropping the decimals.";
    }
}
