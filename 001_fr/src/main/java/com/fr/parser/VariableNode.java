/*
 * Wraps a name that is resolved at evaluation time by passing the node itself to the calculator's
 * resolveReference. Both text forms return the stored name unchanged, so any leading $ is kept.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.TinyHunter;

/**
 * 按名字解析的变量: 参数($name, $$$, $$page_number)或不带$的名字(true, false, null ...).
 * 命名空间拿到的是名字字符串, 参数的名字带着$.
 */
public class VariableNode implements Atom {

    private String name;

    public VariableNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveReference(this);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        // The node has no children, so the traversal stops here.
        hunter.hunt(this);
    }

    public String exString(CalculatorProvider calculator) {
        return name;
    }

    public String toString() {
        return name;
    }
}
