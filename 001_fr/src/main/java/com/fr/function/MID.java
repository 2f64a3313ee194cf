/*
 * Formula function returning a substring chosen by a 1-based start and a length.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * MID(text,start_num,num_chars): 返回文本从第start_num个字符(从1开始)起的num_chars个字符。
 */
public class MID extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 3) {
            return Primitive.ERROR_NAME;
        }
        String s = FunctionHelper.text(args[0]);
        int start = FunctionHelper.toInt(args[1], 0);
        int n = FunctionHelper.toInt(args[2], -1);
        // A non-numeric start or length maps to 0 or -1, so it fails here just as a start below 1
        // or a negative length does.
        if (start < 1 || n < 0) {
            return Primitive.ERROR_VALUE;
        }
        // A start past the end gives "" rather than an index error.
        if (start > s.length()) {
            return "";
        }
        // MID("abcdef", 2, 3) takes indexes 1 to 4, giving "bcd"; a length running past the end is
        // cut at the end of the text.
        return s.substring(start - 1, Math.min(s.length(), start - 1 + n));
    }

    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "MID(text,start_num,num_chars): 返回文本从第start_num个字符(从1开始)起的num_chars个字符。";
    }

    public String getEN() {
        return "MID(text,start_num,num_chars): returns num_chars characters of the text starting at position start_num (1-based).";
    }
}
