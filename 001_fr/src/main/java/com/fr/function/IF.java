/*
 * Formula function choosing between its second and third arguments by the truth of the first, as
 * decided by OperationUtils.toBoolean.
 */
package com.fr.function;

import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * IF(boolean,value1,value2): 条件为真时返回value1, 否则返回value2(省略时为空)。
 */
public class IF extends AbstractFunction {

    public Object run(Object[] args) {
        // One argument or none gives ERROR_NAME.
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }
        if (OperationUtils.toBoolean(args[0])) {
            // Arguments arrive already evaluated, so both branches have been computed before the
            // choice; the chosen one is returned unchanged, and arguments past the third are
            // ignored.
            return args[1];
        }
        // A missing third argument gives Primitive.NULL.
        return args.length > 2 ? args[2] : Primitive.NULL;
    }

    public Function.Type getType() {
        return Function.LOGIC;
    }

    public String getCN() {
        return "IF(boolean,value1,value2): 条件为真时返回value1, 否则返回value2(省略时为空)。";
    }

    public String getEN() {
        return "IF(boolean,value1,value2): returns value1 if the condition is true, otherwise value2 (null if omitted).";
    }
}
