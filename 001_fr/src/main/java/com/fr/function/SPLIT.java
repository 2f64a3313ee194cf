/*
 * Implements the SPLIT formula function, which turns both arguments into text and returns the
 * pieces between delimiter occurrences as an FArray.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.regex.Pattern;

/**
 * SPLIT(text,delimiter): 按分隔符把文本拆成数组。
 */
public class SPLIT extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 2) {
            return Primitive.ERROR_NAME;
        }
        String text = FunctionHelper.text(args[0]);
        String delimiter = FunctionHelper.text(args[1]);
        // An empty delimiter gives a one-element array holding the whole text, instead of
        // splitting between characters.
        if (delimiter.length() == 0) {
            return new FArray(new Object[]{text});
        }
        // Pattern.quote makes regex characters in the delimiter literal, and limit -1 keeps
        // trailing empty pieces, so "a,b," gives a, b and an empty string.
        return new FArray(text.split(Pattern.quote(delimiter), -1));
    }

    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "SPLIT(text,delimiter): 按分隔符把文本拆成数组。";
    }

    public String getEN() {
        return "SPLIT(text,delimiter): splits the text at the delimiter into an array.";
    }
}
