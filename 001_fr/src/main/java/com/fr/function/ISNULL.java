/*
 * Formula function that is true when its one argument's FunctionHelper.text form has length 0. The
 * empty string and any value that renders as empty text both count as null.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * ISNULL(value): 值为空(包括空字符串)时返回真。
 */
public class ISNULL extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        return Boolean.valueOf(FunctionHelper.text(args[0]).length() == 0);
    }

    public Function.Type getType() {
        return Function.LOGIC;
    }

    public String getCN() {
        return "ISNULL(value): 值为空(包括空字符串)时返回真。";
    }

    public String getEN() {
        return "ISNULL(value): returns true if the value is null or an empty text.";
    }
}
