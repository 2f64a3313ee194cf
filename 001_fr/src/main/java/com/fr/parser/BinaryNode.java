/*
 * Node for one binary operator over two sub-nodes, built by FRParser. The left side is always
 * evaluated first. For && and || with a non-array left value, the right side is evaluated only
 * when needed; in every other case both values go to OperationUtils.binary. The parser sets
 * parenthesized on nodes it read inside parentheses, so rendering wraps them again.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;

/**
 * 二元运算: 算术, 比较和逻辑运算. &amp;&amp; 和 || 短路计算.
 */
public class BinaryNode implements Node {

    private String op;
    private Node left;
    private Node right;
    /**
     * 是否写在括号里, 只影响还原出的文本
     */
    private boolean parenthesized;

    public BinaryNode(String op, Node left, Node right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    void setParenthesized(boolean parenthesized) {
        this.parenthesized = parenthesized;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Object l = left.eval(calculator);
        // Short circuit: a false left for && returns FALSE without evaluating the right side. An
        // FArray left skips this step so the operator is applied element by element.
        if ("&&".equals(op) && !OperationUtils.isArray(l)) {
            return OperationUtils.toBoolean(l) ? Boolean.valueOf(OperationUtils.toBoolean(right.eval(calculator))) : Boolean.FALSE;
        }
        if ("||".equals(op) && !OperationUtils.isArray(l)) {
            return OperationUtils.toBoolean(l) ? Boolean.TRUE : Boolean.valueOf(OperationUtils.toBoolean(right.eval(calculator)));
        }
        // Both operands are evaluated before the operator is applied, including && and || when the
        // left value is an FArray.
        return OperationUtils.binary(op, l, right.eval(calculator));
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        left.traversal4Tiny(hunter);
        right.traversal4Tiny(hunter);
    }

    public String exString(CalculatorProvider calculator) {
        String s = left.exString(calculator) + " " + op + " " + right.exString(calculator);
        return parenthesized ? "(" + s + ")" : s;
    }

    public String toString() {
        String s = left + " " + op + " " + right;
        return parenthesized ? "(" + s + ")" : s;
    }
}
