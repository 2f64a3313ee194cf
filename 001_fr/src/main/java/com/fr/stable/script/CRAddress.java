/*
 * Formula node for a cell position reference; evaluation hands the node itself to
 * calculator.resolveReference, and exString keeps the reference text unchanged.
 */
package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * 单元格的位置引用(&amp;A1): 取当前格所在的A1扩展出来的序号, 而不是A1的值.
 */
public class CRAddress implements Atom {

    private ColumnRowLiteral target;

    public CRAddress(ColumnRowLiteral target) {
        this.target = target;
    }

    public ColumnRowLiteral getTarget() {
        return target;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveReference(this);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        // Visits this node before its target literal.
        target.traversal4Tiny(hunter);
    }

    public String exString(CalculatorProvider calculator) {
        return toString();
    }

    public String toString() {
        // Prints & before the target's own text.
        return "&" + target;
    }
}
