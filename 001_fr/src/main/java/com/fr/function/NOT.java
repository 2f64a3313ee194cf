/*
 * Formula function negating the truth value of its single argument, as decided by
 * OperationUtils.toBoolean, and returning a Boolean; any other argument count gives ERROR_NAME.
 */
package com.fr.function;

import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * NOT(boolean): 返回参数的逻辑非。
 */
public class NOT extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        return Boolean.valueOf(!OperationUtils.toBoolean(args[0]));
    }

    public Function.Type getType() {
        return Function.LOGIC;
    }

    public String getCN() {
        return "NOT(boolean): 返回参数的逻辑非。";
    }

    public String getEN() {
        return "NOT(boolean): returns the logical negation of the argument.";
    }
}
