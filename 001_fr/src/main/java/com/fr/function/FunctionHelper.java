/*
 * Static helpers shared by the formula functions in this package: they flatten FArray arguments
 * and convert values to numbers, text and ints. The private constructor prevents instances.
 */
package com.fr.function;

import com.fr.general.FArray;
import com.fr.parser.OperationUtils;
import com.fr.stable.Primitive;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 内置函数共用的参数处理: 展开数组, 取数, 取文本.
 */
class FunctionHelper {

    private FunctionHelper() {
    }

    /**
     * 把参数里的数组(包括嵌套的)展开成一个个值
     */
    static List flatten(Object[] args) {
        // Order is kept, each argument in turn and each array's elements depth-first: (1, [2,
        // [3]], 4) becomes [1, 2, 3, 4].
        List list = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            add(list, args[i]);
        }
        return list;
    }

    private static void add(List list, Object o) {
        if (o instanceof FArray) {
            FArray array = (FArray) o;
            for (int i = 0; i < array.length(); i++) {
                add(list, array.elementAt(i));
            }
        } else {
            list.add(o);
        }
    }

    /**
     * 能当数用的值转为数(日期不算), 其它为null
     */
    static Number number(Object o) {
        // Dates and both null forms are refused here, so numeric functions skip a date instead of
        // treating it as a number; callers still check the result of toNumber for null.
        if (o == null || o == Primitive.NULL || o instanceof Date) {
            return null;
        }
        return OperationUtils.toNumber(o);
    }

    /**
     * 值的文本, 空值为""
     */
    static String text(Object o) {
        return com.fr.base.Utils.objectToString(o);
    }

    /**
     * 值转为整数, 不能转换时为def
     */
    static int toInt(Object o, int def) {
        Number n = number(o);
        // intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return n == null ? def : n.intValue();
    }

    static boolean isError(Object o) {
        // Compares by identity against the two error constants.
        return o == Primitive.ERROR_NAME || o == Primitive.ERROR_VALUE;
    }
}
