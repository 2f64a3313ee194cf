/*
 * A single shared Format that formats any value through Utils.objectToString. It parses by
 * returning the whole input unchanged. readResolve keeps one instance after deserialization.
 */
package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * 文本格式: 值原样作为文本显示.
 */
public class TextFormat extends Format {

    private static final TextFormat INSTANCE = new TextFormat();

    private TextFormat() {
    }

    /**
     * 唯一实例
     *
     * @return 文本格式
     */
    public static TextFormat getInstance() {
        return INSTANCE;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(Utils.objectToString(obj));
    }

    public Object parseObject(String source, ParsePosition pos) {
        // Marks all input as consumed, so the caller sees a complete parse.
        pos.setIndex(source.length());
        return source;
    }

    private Object readResolve() {
        return INSTANCE;
    }
}
