/*
 * Implements the TRIM formula function. The single argument's text form goes through String.trim,
 * which strips leading and trailing characters up to the space code, so tabs and line breaks go
 * too.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * TRIM(text): 去掉文本首尾的空格。
 */
public class TRIM extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        return FunctionHelper.text(args[0]).trim();
    }

    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "TRIM(text): 去掉文本首尾的空格。";
    }

    public String getEN() {
        return "TRIM(text): removes the leading and trailing spaces of the text.";
    }
}
