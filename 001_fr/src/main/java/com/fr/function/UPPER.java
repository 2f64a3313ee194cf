/*
 * Implements the UPPER formula function: the text form of its single argument goes through
 * String.toUpperCase, which follows the default locale. Any other argument count gives an error
 * value.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * UPPER(text): 把文本转为大写。
 */
public class UPPER extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        return FunctionHelper.text(args[0]).toUpperCase();
    }

    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "UPPER(text): 把文本转为大写。";
    }

    public String getEN() {
        return "UPPER(text): converts the text to upper case.";
    }
}
