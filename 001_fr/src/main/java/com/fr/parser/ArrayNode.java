/*
 * Array literal node. eval evaluates every item in order with the same calculator and wraps the
 * results in an FArray, so element i of the result comes from items[i]. exString and toString both
 * build the bracketed, comma-separated form and differ only in how each item is rendered.
 */
package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;

/**
 * 数组常量 [a, b, ...], 结果是FArray.
 */
public class ArrayNode implements Node {

    private Node[] items;

    public ArrayNode(Node[] items) {
        this.items = items;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // An empty literal [] gives a zero-length FArray.
        Object[] res = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            res[i] = items[i].eval(calculator);
        }
        return new FArray(res);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        for (int i = 0; i < items.length; i++) {
            items[i].traversal4Tiny(hunter);
        }
    }

    public String exString(CalculatorProvider calculator) {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < items.length; i++) {
            // The separator is skipped for the first item, so two items render as "[1, 2]" with no
            // leading comma.
            sb.append(i == 0 ? "" : ", ").append(items[i].exString(calculator));
        }
        return sb.append(']').toString();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < items.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(items[i]);
        }
        return sb.append(']').toString();
    }
}
