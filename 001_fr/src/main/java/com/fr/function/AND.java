/*
 * Formula function that flattens its arguments, nested arrays included, and returns Boolean.TRUE
 * only when every value converts to true through OperationUtils.toBoolean.
 */
package com.fr.function;

import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.List;

/**
 * AND(boolean1,boolean2,…): 所有参数(数组展开)都为真时返回真。
 */
public class AND extends AbstractFunction {

    public Object run(Object[] args) {
        List values = FunctionHelper.flatten(args);
        // Returns FALSE at the first false value without looking further; with no arguments the
        // loop never runs and the result is TRUE.
        for (int i = 0; i < values.size(); i++) {
            if (!OperationUtils.toBoolean(values.get(i))) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    public Function.Type getType() {
        return Function.LOGIC;
    }

    public String getCN() {
        return "AND(boolean1,boolean2,…): 所有参数(数组展开)都为真时返回真。";
    }

    public String getEN() {
        return "AND(boolean1,boolean2,...): returns true if all the arguments are true.";
    }
}
