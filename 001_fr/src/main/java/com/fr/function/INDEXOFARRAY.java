/*
 * Formula function picking the element at a 1-based index from an array argument.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * INDEXOFARRAY(array,index): 返回数组中第index个元素(从1开始), 超出范围时为空。
 */
public class INDEXOFARRAY extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 2) {
            return Primitive.ERROR_NAME;
        }
        // An index that is not a number becomes 0, which is out of range and yields
        // Primitive.NULL; fractional indexes truncate, so 2.7 selects element 2.
        int index = FunctionHelper.toInt(args[1], 0);
        if (!(args[0] instanceof FArray)) {
            // A non-array first argument acts as a one-element array and is returned only for
            // index 1.
            return index == 1 ? args[0] : Primitive.NULL;
        }
        FArray array = (FArray) args[0];
        // For a 3-element array, index 3 reads elementAt(2) and index 4 gives NULL.
        return index < 1 || index > array.length() ? Primitive.NULL : array.elementAt(index - 1);
    }

    public Function.Type getType() {
        return Function.ARRAY;
    }

    public String getCN() {
        return "INDEXOFARRAY(array,index): 返回数组中第index个元素(从1开始), 超出范围时为空。";
    }

    public String getEN() {
        return "INDEXOFARRAY(array,index): returns the index-th element (1-based) of the array, or null if out of range.";
    }
}
