/*
 * Sorts the elements of a single FArray argument in natural order and returns them as a new
 * FArray, leaving the input array unmodified because the elements are first copied into a list.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SORTARRAY extends AbstractFunction {

    public Object run(Object[] vs) {
        // Exactly one argument is accepted and it must be an FArray; anything else is a value
        // error.
        if (vs.length != 1) {
            return Primitive.ERROR_VALUE;
        }

        Object object = vs[0];
        if (!(object instanceof FArray)) {
            return Primitive.ERROR_VALUE;
        }
        FArray oldArray = (FArray) object;

        List aList = new ArrayList();

        for (int i = 0; i < oldArray.length(); i++) {
            aList.add(oldArray.elementAt(i));
        }

        try {
            // Collections.sort needs mutually comparable elements; when it throws, the exception
            // is only logged and the list is returned in whatever order it holds, so mixed types
            // such as [1, "a"] still produce an array.
            Collections.sort(aList);
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        }

        oldArray = new FArray(aList);

        return oldArray;
    }

    public Function.Type getType() {
        return Function.ARRAY;
    }

    public String getCN() {
        return "SORTARRAY(array):返回数组array排过序的数组。"
                + "\n"
                + "示例："
                + "\n"
                + "SORTARRAY([3, 4, 4, 5, 1, 5, 7])返回[1, 3, 4, 4, 5, 5, 7]."
                + "\n"
                + "注意：数组array的元素类型必须一样，并且要可比较。";
    }

    public String getEN() {
        return "";
    }

}
