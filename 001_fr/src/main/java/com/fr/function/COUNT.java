/*
 * Formula function counting the flattened argument values whose FunctionHelper.text form is
 * non-empty.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.List;

/**
 * COUNT(value1,value2,…): 计算参数(数组展开)中非空值的个数。
 */
public class COUNT extends AbstractFunction {

    public Object run(Object[] args) {
        int count = 0;
        List values = FunctionHelper.flatten(args);
        for (int i = 0; i < values.size(); i++) {
            // The test is on text length, not type, so any value with a non-empty text counts
            // while an empty string does not; a nested array contributes each element separately.
            if (FunctionHelper.text(values.get(i)).length() > 0) {
                count++;
            }
        }
        return Integer.valueOf(count);
    }

    public Function.Type getType() {
        return Function.ARRAY;
    }

    public String getCN() {
        return "COUNT(value1,value2,…): 计算参数(数组展开)中非空值的个数。";
    }

    public String getEN() {
        return "COUNT(value1,value2,...): counts the non-empty values in the arguments; arrays are expanded.";
    }
}
