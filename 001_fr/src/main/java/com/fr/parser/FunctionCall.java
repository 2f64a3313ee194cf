/*
 * Node for NAME(args). eval looks the function up by name through the calculator, evaluates every
 * argument left to right, and runs the function on the collected values. An unknown name returns
 * Primitive.ERROR_NAME before any argument is evaluated. Traversal and both renderings walk the
 * argument nodes in order.
 */
package com.fr.parser;

import com.fr.general.FArray;
import com.fr.script.AbstractCellFunction;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;

import java.util.ArrayList;
import java.util.List;

/**
 * 函数调用 NAME(arg1, arg2, ...). 函数由计算器的命名空间按名字找到, 找不到时结果为Primitive.ERROR_NAME.
 */
public class FunctionCall implements Node {

    private String name;
    private Node[] arguments;

    public FunctionCall(String name, Node[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    public Node[] getArguments() {
        return arguments;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Function fn = calculator.resolveMethod(name);
        if (fn == null) {
            return Primitive.ERROR_NAME;
        }
        List args = new ArrayList();
        for (int i = 0; i < arguments.length; i++) {
            Object arg = arguments[i].eval(calculator);
            // 单元格函数把区域里的每个值展开成单独的参数
            if (fn instanceof AbstractCellFunction && arg instanceof FArray) {
                FArray array = (FArray) arg;
                for (int j = 0; j < array.length(); j++) {
                    args.add(array.elementAt(j));
                }
            } else {
                args.add(arg);
            }
        }
        // The calculator is attached only after every argument has been evaluated, right before
        // run.
        fn.setCalculator(calculator);
        return fn.run(args.toArray());
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        for (int i = 0; i < arguments.length; i++) {
            arguments[i].traversal4Tiny(hunter);
        }
    }

    public String exString(CalculatorProvider calculator) {
        StringBuffer sb = new StringBuffer(name).append('(');
        for (int i = 0; i < arguments.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(arguments[i].exString(calculator));
        }
        return sb.append(')').toString();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(name).append('(');
        for (int i = 0; i < arguments.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(arguments[i]);
        }
        return sb.append(')').toString();
    }
}
