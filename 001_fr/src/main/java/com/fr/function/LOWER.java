/*
 * Formula function lower-casing the text form of its single argument. String.toLowerCase() uses
 * the JVM's default locale, so results for some letters depend on that setting.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * LOWER(text): 把文本转为小写。
 */
public class LOWER extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        return FunctionHelper.text(args[0]).toLowerCase();
    }

    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "LOWER(text): 把文本转为小写。";
    }

    public String getEN() {
        return "LOWER(text): converts the text to lower case.";
    }
}
