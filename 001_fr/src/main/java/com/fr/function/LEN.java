/*
 * Formula function returning the length of its one argument's FunctionHelper.text form as an
 * Integer. Length is counted in Java chars, so a character outside the Basic Multilingual Plane
 * counts as 2.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * LEN(text): 返回文本的字符个数, 空值为0。
 */
public class LEN extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        return Integer.valueOf(FunctionHelper.text(args[0]).length());
    }

    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "LEN(text): 返回文本的字符个数, 空值为0。";
    }

    public String getEN() {
        return "LEN(text): returns the number of characters in the text; 0 for null.";
    }
}
