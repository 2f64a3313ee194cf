/*
 * Literal node that returns its stored value unchanged on every evaluation. toString rebuilds
 * source text: a string is wrapped in double quotes with quotes and backslashes escaped, and any
 * other value uses the original number text when it was given, else String.valueOf.
 */
package com.fr.parser;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;

/**
 * 数字或字符串常量.
 */
public class ConstantNode implements Node {

    private Object value;
    /**
     * 数字在公式里的原文
     */
    private String text;

    public ConstantNode(Object value) {
        this(value, null);
    }

    public ConstantNode(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    public Object getValue() {
        return value;
    }

    public Object eval(CalculatorProvider calculator) {
        return value;
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
    }

    public String exString(CalculatorProvider calculator) {
        return toString();
    }

    public String toString() {
        if (value instanceof String) {
            String s = (String) value;
            StringBuffer sb = new StringBuffer("\"");
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                // The escaping matches FRLexer, which reads a backslash plus a character as that
                // character, so the rendered text scans back to the same string.
                if (c == '"' || c == '\\') {
                    sb.append('\\');
                }
                sb.append(c);
            }
            return sb.append('"').toString();
        }
        // Keeping the source text preserves forms such as 1.50 or 1e3, which String.valueOf would
        // print as 1.5 and 1000.0.
        return text != null ? text : String.valueOf(value);
    }
}
