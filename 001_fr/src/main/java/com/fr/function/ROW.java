/*
 * Implements the ROW formula function: it reads the current cell position from the calculator and
 * returns its row index plus one, or an error value when there is no valid cell.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * ROW(): 返回公式所在格子的行号(从1开始)。
 */
public class ROW extends AbstractFunction {

    public Object run(Object[] args) {
        ColumnRow cr = getCalculator() == null ? null : getCalculator().getCurrentColumnRow();
        // 不在格子里计算(比如会话中直接计算的公式)时没有行号
        if (cr == null || !ColumnRow.validate(cr)) {
            return Primitive.ERROR_VALUE;
        }
        // Rows are counted from 0 internally, so row 0 is reported as 1.
        return Integer.valueOf(cr.getRow() + 1);
    }

    public Function.Type getType() {
        return Function.REPORT;
    }

    public String getCN() {
        return "ROW(): 返回公式所在格子的行号(从1开始)。";
    }

    public String getEN() {
        return "ROW(): returns the row number (from 1) of the cell the formula is in.";
    }
}
