package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * TODOUBLE(text): 把文本或数转为小数。
 */
public class TODOUBLE extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        Number n = FunctionHelper.number(args[0]);
        // A whole number such as Integer 3 comes back as 3.0.
        return n == null ? (Object) Primitive.ERROR_VALUE : Double.valueOf(n.doubleValue());
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "TODOUBLE(text): 把文本或数转为小数。";
    }

    public String getEN() {
        return "TODOUBLE(text): converts a text or a number to a double.";
    }
}
