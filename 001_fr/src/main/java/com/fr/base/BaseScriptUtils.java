/*
 * Parses a formula with the FR lexer and parser, then walks its nodes to collect the parameter,
 * widget and single-cell names it refers to, unique and in first-seen order. The parameter variant
 * applies the same uniqueness rule to parameter names. The compare variant routes formula values
 * through the formula path.
 */
package com.fr.base;

import com.fr.data.core.Compare;
import com.fr.parser.Ambiguity;
import com.fr.parser.VariableNode;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;
import com.fr.parser.FRLexer;
import com.fr.parser.FRParser;
import com.fr.third.antlr.ANTLRException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 求公式, 参数和比较条件的依赖(用到的参数名, 控件名和单元格名, 不带$).
 */
public class BaseScriptUtils {

    private BaseScriptUtils() {
    }

    /**
     * 公式用到的参数($p取p)和单元格(A1)
     *
     * @param formula 公式, 开头的"="可有可无
     * @return 依赖的名字, 不重复; 公式不能解析时为空
     */
    public static String[] getDependenceByFormula(String formula) {
        final List list = new ArrayList();
        if (formula == null) {
            return new String[0];
        }
        Expression expression;
        try {
            // A syntax error returns an empty array instead of throwing, so an unparsable formula
            // looks the same as one with no dependencies.
            expression = new FRParser(new FRLexer(new StringReader(formula))).parse();
        } catch (ANTLRException e) {
            return new String[0];
        }
        expression.traversal4Tiny(new TinyHunter() {
            public void hunt(Node node) {
                String name = null;
                if (node instanceof VariableNode) {
                    String var = ((VariableNode) node).getName();
                    // Only a single leading $ marks a parameter: "$p" gives "p", while names
                    // starting with "$$" or without $ are skipped here.
                    if (var.startsWith("$") && !var.startsWith("$$")) {
                        name = var.substring(1);
                    }
                } else if (node instanceof Ambiguity) {
                    name = ((Ambiguity) node).getName();
                } else if (node instanceof ColumnRowRange && ((ColumnRowRange) node).getTo() == null) {
                    name = ((ColumnRowRange) node).getFrom().getTargetColumnRow().toString();
                }
                // contains is a linear scan that drops repeats while keeping first-seen order; for
                // "$a+$a+A1" the result is {"a","A1"}.
                if (name != null && !list.contains(name)) {
                    list.add(name);
                }
            }
        });
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * 参数的名字
     *
     * @param parameters 参数
     * @return 名字
     */
    public static String[] getDependenceByParameter(ParameterProvider[] parameters) {
        List list = new ArrayList();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            String name = parameters[i].getName();
            if (name != null && !list.contains(name)) {
                list.add(name);
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * 比较条件的值用到的名字: 公式取公式的依赖, 参数取参数名
     *
     * @param compare 比较条件
     * @return 名字
     */
    public static String[] getDependenceByCompare(Compare compare) {
        if (compare == null) {
            return new String[0];
        }
        Object value = compare.getValue();
        if (value instanceof Formula) {
            return getDependenceByFormula(((Formula) value).getPureContent());
        } else if (value instanceof ParameterProvider) {
            // A parameter value gives just its own name, without parsing anything.
            return new String[]{((ParameterProvider) value).getName()};
        }
        return new String[0];
    }
}
