/*
 * Formula function that is true when any flattened argument converts to true through
 * OperationUtils.toBoolean.
 */
package com.fr.function;

import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.List;

/**
 * OR(boolean1,boolean2,…): 任一参数(数组展开)为真时返回真。
 */
public class OR extends AbstractFunction {

    public Object run(Object[] args) {
        List values = FunctionHelper.flatten(args);
        // Stops at the first true value. With no arguments, or only empty arrays, the loop does
        // not run and the result is FALSE.
        for (int i = 0; i < values.size(); i++) {
            if (OperationUtils.toBoolean(values.get(i))) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    public Function.Type getType() {
        return Function.LOGIC;
    }

    public String getCN() {
        return "OR(boolean1,boolean2,…): 任一参数(数组展开)为真时返回真。";
    }

    public String getEN() {
        return "OR(boolean1,boolean2,...): returns true if any argument is true.";
    }
}
