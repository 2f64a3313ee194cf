/*
 * Formula function returning the 1-based position of the first array element that equals the first
 * argument under OperationUtils.equals, or 0 when none matches.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * INARRAY(co,array): 返回co在数组中第一次出现的位置(从1开始), 不在数组中时为0。
 */
public class INARRAY extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 2) {
            return Primitive.ERROR_NAME;
        }
        if (!(args[1] instanceof FArray)) {
            // A non-array second argument is treated as a one-element array, giving 1 if it is
            // equal and 0 otherwise.
            return Integer.valueOf(OperationUtils.equals(args[0], args[1]) ? 1 : 0);
        }
        FArray array = (FArray) args[1];
        // Only the top level is searched, and a nested array is compared as a single element, not
        // expanded; for ("b", ["a", "b", "b"]) the loop returns 2.
        for (int i = 0; i < array.length(); i++) {
            if (OperationUtils.equals(args[0], array.elementAt(i))) {
                return Integer.valueOf(i + 1);
            }
        }
        return Integer.valueOf(0);
    }

    public Function.Type getType() {
        return Function.ARRAY;
    }

    public String getCN() {
        return "INARRAY(co,array): 返回co在数组中第一次出现的位置(从1开始), 不在数组中时为0。";
    }

    public String getEN() {
        return "INARRAY(co,array): returns the 1-based position of the first occurrence of co in the array, or 0.";
    }
}
