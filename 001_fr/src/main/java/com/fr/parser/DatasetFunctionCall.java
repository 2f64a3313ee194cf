/*
 * Atom for a call written source.fn(args), whose arguments stay as unevaluated nodes. eval passes
 * the whole node to the calculator's resolveReference, which reads the source name, the function
 * name and the raw argument nodes through the getters. Traversal visits this node and then each
 * argument node in order. toString rebuilds source.fn(a, b), quoting the source name when it is
 * not a plain identifier.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;

/**
 * 数据集函数: ds1.select(name, age &gt; 20), ds1.group(name), ds1.value(2, 3) ...
 * 参数不在这里计算, 由解析它的数据集函数按数据集的每一行计算.
 */
public class DatasetFunctionCall implements Atom {

    private String sourceName;
    private String fnName;
    private Node[] arguments;

    public DatasetFunctionCall(String sourceName, String fnName, Node[] arguments) {
        this.sourceName = sourceName;
        this.fnName = fnName;
        this.arguments = arguments;
    }

    /**
     * 数据集名
     *
     * @return 数据集名
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * 函数名, 如select, group, value
     *
     * @return 函数名
     */
    public String getFnName() {
        return fnName;
    }

    /**
     * 没有计算过的参数
     *
     * @return 参数
     */
    public Node[] getArguments() {
        // The field itself is returned, so changes a caller makes to the array affect this node.
        return arguments;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveReference(this);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        for (int i = 0; i < arguments.length; i++) {
            arguments[i].traversal4Tiny(hunter);
        }
    }

    public String exString(CalculatorProvider calculator) {
        // The calculator is ignored; the source form is returned.
        return toString();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(IntervalUtils.quoteName(sourceName)).append('.').append(fnName).append('(');
        for (int i = 0; i < arguments.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(arguments[i]);
        }
        return sb.append(')').toString();
    }
}
