/*
 * Formula function returning a suffix of its first argument's text.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * RIGHT(text,num_chars): 返回文本右边的num_chars个字符, 省略时为1个。
 */
public class RIGHT extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        String s = FunctionHelper.text(args[0]);
        // One character is taken when the count is omitted; a non-numeric or negative count gives
        // ERROR_VALUE.
        int n = args.length > 1 ? FunctionHelper.toInt(args[1], -1) : 1;
        if (n < 0) {
            return Primitive.ERROR_VALUE;
        }
        // The start index is clamped at 0: RIGHT("abcdef", 2) starts at index 4, giving "ef", and
        // a count longer than the text returns the whole text.
        return s.substring(Math.max(0, s.length() - n));
    }

    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "RIGHT(text,num_chars): 返回文本右边的num_chars个字符, 省略时为1个。";
    }

    public String getEN() {
        return "RIGHT(text,num_chars): returns the last num_chars characters of the text (1 if omitted).";
    }
}
