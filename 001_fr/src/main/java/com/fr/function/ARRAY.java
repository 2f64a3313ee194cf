/*
 * Exposes a formula function that packs its arguments, in call order, into an FArray, and supplies
 * Chinese and English help text for the function list; getType files it under the array category.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractCellFunction;
import com.fr.stable.script.Function;

public class ARRAY extends AbstractCellFunction {

    /**
     * No count or type check is made here, so whatever values the formula passes, including none,
     * go straight to FArray in the same order, e.g. ARRAY("hello",98) keeps "hello" first.
     */
    public Object run(Object[] vs) {
        return new FArray(vs);
    }

    public Function.Type getType() {
        return Function.ARRAY;
    }

    /**
     * Help text only; the examples in both languages mirror the order-preserving behaviour of run.
     */
    public String getCN() {
        return "ARRAY(arg1,arg2...):返回一个由arg1,arg2,...组成的数组."
                + "\n"
                + "arg1,arg2,...:字符串或者数字."
                + "\n"
                + "示例:"
                + "\n"
                + "ARRAY(\"hello\") = [\"hello\"]."
                + "\n"
                + "ARRAY(\"hello\",\"world\") = [\"hello\",\"world\"]."
                + "\n"
                + "ARRAY(\"hello\",98) = [\"hello\",98]."
                + "\n"
                + "ARRAY(67,98) = [67,98].";
    }

    public String getEN() {
        return "ARRAY(arg1,arg2,...): return an array that is the composition of arg1,arg2,.... "
                + "\n"
                + "arg1,arg2,...: a string or a number."
                + "\n"
                + "Example: "
                + "\n"
                + "ARRAY(\"hello\") = [\"hello\"]."
                + "\n"
                + "ARRAY(\"hello\",\"world\") = [\"hello\",\"world\"]."
                + "\n"
                + "ARRAY(\"hello\",98) = [\"hello\",98]."
                + "\n"
                + "ARRAY(67,98) = [67,98]."
                + "\n";
    }
}
