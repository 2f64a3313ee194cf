/*
 * Fixed marker values for formula results: an empty value, two error values and a no-filter
 * marker, each printed as its text. The only instances are the four constants.
 */
package com.fr.stable;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * 公式计算中的特殊值: 空值, 错误值, 不过滤. 每个值只有一个实例, 用==比较.
 */
public final class Primitive implements Serializable {

    /**
     * 空值
     */
    public static final Primitive NULL = new Primitive("");
    /**
     * 名字解析不到
     */
    public static final Primitive ERROR_NAME = new Primitive("#NAME?");
    /**
     * 值的类型不对
     */
    public static final Primitive ERROR_VALUE = new Primitive("#VALUE!");
    /**
     * 过滤条件中表示不过滤
     */
    public static final Primitive NOFILTER = new Primitive("NOFILTER");

    /**
     * readResolve searches this table, so a new constant left out of it deserializes as NULL.
     */
    private static final Primitive[] VALUES = {NULL, ERROR_NAME, ERROR_VALUE, NOFILTER};

    private String text;

    private Primitive(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }

    /**
     * 反序列化时还是同一个实例
     */
    private Object readResolve() throws ObjectStreamException {
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i].text.equals(text)) {
                return VALUES[i];
            }
        }
        // Unknown text falls back to NULL instead of failing.
        return NULL;
    }
}
