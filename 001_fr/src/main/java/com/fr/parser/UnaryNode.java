/*
 * Holds a unary operator string and one operand node. Evaluation computes the operand first and
 * then passes its value with the operator to OperationUtils.unary, while both text forms put the
 * operator directly in front of the operand.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;

/**
 * 一元运算: 负号, 正号, 逻辑非.
 */
public class UnaryNode implements Node {

    private String op;
    private Node operand;

    public UnaryNode(String op, Node operand) {
        this.op = op;
        this.operand = operand;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return OperationUtils.unary(op, operand.eval(calculator));
    }

    public void traversal4Tiny(TinyHunter hunter) {
        // The hunter sees this node before the traversal descends into the operand.
        hunter.hunt(this);
        operand.traversal4Tiny(hunter);
    }

    public String exString(CalculatorProvider calculator) {
        return op + operand.exString(calculator);
    }

    public String toString() {
        return op + operand;
    }
}
