/*
 * Supplies one shared cell-value namespace whose value hook unwraps formulas: a Formula value is
 * replaced by its stored result, and any other value is returned unchanged.
 */
package com.fr.report.core.namespace;

import com.fr.base.Formula;
import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;
import com.fr.stable.script.CalculatorProvider;

/**
 * 格子引用取格子的值, 公式取它的计算结果.
 */
public class SimpleCellValueNameSpace extends CellValueNameSpace {
    /**
     * The constructor is private, so this instance, reached through getInstance, is the only one.
     */
    private static final SimpleCellValueNameSpace INSTANCE = new SimpleCellValueNameSpace();

    public static SimpleCellValueNameSpace getInstance() {
        return INSTANCE;
    }

    private SimpleCellValueNameSpace() {
    }

    protected Object dealWithValue(CalculatorProvider calculator, Report report, CellElement ce, Object value) {
        if (value instanceof Formula) {
            // No calculator is used here; the result is whatever the formula last stored.
            return ((Formula) value).getResult();
        }
        return value;
    }
}
