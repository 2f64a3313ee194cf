/*
 * Formula function returning the largest number or Date among the flattened arguments, or Integer
 * 0 when none qualifies.
 */
package com.fr.function;

import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Date;
import java.util.List;

/**
 * MAX(value1,value2,…): 返回参数(数组展开)中最大的数或日期, 没有时为0。
 */
public class MAX extends AbstractFunction {

    public Object run(Object[] args) {
        Object best = null;
        List values = FunctionHelper.flatten(args);
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            // Dates are kept as they are, since FunctionHelper.number would drop them; other
            // values are converted, and any it rejects become null and are skipped.
            if (!(v instanceof Date)) {
                v = FunctionHelper.number(v);
            }
            // The strict greater-than keeps the first of equal values, and best stays null until
            // some value is accepted.
            if (v != null && (best == null || OperationUtils.compare(v, best) > 0)) {
                best = v;
            }
        }
        return best == null ? Integer.valueOf(0) : best;
    }

    public Function.Type getType() {
        return Function.MATH;
    }

    public String getCN() {
        return "MAX(value1,value2,…): 返回参数(数组展开)中最大的数或日期, 没有时为0。";
    }

    public String getEN() {
        return "MAX(value1,value2,...): returns the largest number or date in the arguments, or 0 if there is none.";
    }
}
