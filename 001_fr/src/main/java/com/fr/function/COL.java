/*
 * Formula function giving the 1-based column of the cell being calculated, read from the
 * calculator's current ColumnRow.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * COL(): 返回公式所在格子的列号(从1开始)。
 */
public class COL extends AbstractFunction {

    public Object run(Object[] args) {
        // A missing calculator, or a missing or invalid ColumnRow, yields ERROR_VALUE rather than
        // a number.
        ColumnRow cr = getCalculator() == null ? null : getCalculator().getCurrentColumnRow();
        // 不在格子里计算(比如会话中直接计算的公式)时没有列号
        if (cr == null || !ColumnRow.validate(cr)) {
            return Primitive.ERROR_VALUE;
        }
        // The stored column is 0-based, so column 0 is reported as 1.
        return Integer.valueOf(cr.getColumn() + 1);
    }

    public Function.Type getType() {
        return Function.REPORT;
    }

    public String getCN() {
        return "COL(): 返回公式所在格子的列号(从1开始)。";
    }

    public String getEN() {
        return "COL(): returns the column number (from 1) of the cell the formula is in.";
    }
}
