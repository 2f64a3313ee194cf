/*
 * Finds and substitutes ${...} placeholders in text such as SQL. analyze4Parameters scans the
 * placeholders for parameter names, either as a bare name or, when asked, as $-variables inside a
 * parsed formula. The two analyze methods push a namespace holding the given parameters onto a
 * calculator, render the text through TemplateUtils and then remove the namespace.
 */
package com.fr.base;

import com.fr.parser.FRLexer;
import com.fr.parser.FRParser;
import com.fr.parser.VariableNode;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;
import com.fr.third.antlr.ANTLRException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 带参数的文本(如SQL)的处理: 参数写成${...}, 里面是公式, 参数在公式里写成$name.
 */
public class ParameterHelper {

    private ParameterHelper() {
    }

    /**
     * 找出文本里用到的参数
     *
     * @param text      文本
     * @param isFormula ${...}里是否按公式找其中的$参数; 否则只认${name}这种只写名字的
     * @return 参数(只有名字), 不重复, 按出现的顺序
     */
    public static Parameter[] analyze4Parameters(String text, boolean isFormula) {
        final List names = new ArrayList();
        if (text == null) {
            return new Parameter[0];
        }
        Matcher matcher = TemplateUtils.ParameterPattern.matcher(text);
        while (matcher.find()) {
            String group = matcher.group();
            // Drops the two-character "${" and the closing "}", e.g. "${ $area }" becomes "$area".
            String content = group.substring(2, group.length() - 1).trim();
            // A single word, with or without one leading $, is taken directly as the name; "$$"
            // prefixes are excluded.
            if (content.matches("\\$?[\\w\\u0080-\\uFFFF]+") && !content.startsWith("$$")) {
                addName(names, content.startsWith("$") ? content.substring(1) : content);
                continue;
            }
            // Anything else is only searched for variables when isFormula is set.
            if (!isFormula) {
                continue;
            }
            try {
                Expression ex = new FRParser(new FRLexer(new StringReader(content))).parse();
                ex.traversal4Tiny(new TinyHunter() {
                    public void hunt(Node node) {
                        if (node instanceof VariableNode) {
                            String var = ((VariableNode) node).getName();
                            // Only variables with a single leading $ count, and the $ is removed
                            // before the name is recorded.
                            if (var.startsWith("$") && !var.startsWith("$$")) {
                                addName(names, var.substring(1));
                            }
                        }
                    }
                });
            } catch (ANTLRException e) {
                // 不是公式, 没有参数
            }
        }
        Parameter[] res = new Parameter[names.size()];
        for (int i = 0; i < res.length; i++) {
            // E.g. "a=${area} and ${if(len($Type)=0,1,$type)}" with isFormula yields area and
            // Type, because $type matches Type when case is ignored.
            res[i] = new Parameter((String) names.get(i));
        }
        return res;
    }

    private static void addName(List names, String name) {
        for (int i = 0; i < names.size(); i++) {
            // The comparison ignores case, so the first spelling seen is the one kept.
            if (((String) names.get(i)).equalsIgnoreCase(name)) {
                return;
            }
        }
        names.add(name);
    }

    /**
     * 用参数的值替换文本里的${...}; 整个文本只是"$name"时替换成参数的值
     *
     * @param text       文本
     * @param parameters 参数
     * @return 替换后的文本
     */
    public static String analyze4Templatee(String text, ParameterProvider[] parameters) {
        return analyze(text, parameters, Calculator.createCalculator());
    }

    /**
     * 同analyze4Templatee, 但用当前正在计算的报表的计算器, 公式里可以引用当前的数据集和单元格
     *
     * @param text       文本
     * @param parameters 参数
     * @return 替换后的文本
     */
    public static String analyzeCurrentContextTableData4Templatee(String text, ParameterProvider[] parameters) {
        DataModelCreator creator = SynchronizedLiveDataModelUtils.getSheetExecuter();
        // Falls back to a fresh calculator when no sheet is executing or it has no current
        // calculator.
        Calculator calculator = creator == null ? null : creator.getCurrentCalculator();
        return analyze(text, parameters, calculator == null ? Calculator.createCalculator() : calculator);
    }

    private static String analyze(String text, ParameterProvider[] parameters, Calculator calculator) {
        if (text == null) {
            return null;
        }
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(parameters == null ? new ParameterProvider[0] : parameters);
        calculator.pushNameSpace(ns);
        try {
            String trimmed = text.trim();
            // A text that is only "$name" returns the parameter's value itself through
            // objectToString and skips template rendering; when that value is null it falls
            // through to renderTpl.
            if (trimmed.startsWith("$") && !trimmed.startsWith("${") && trimmed.matches("\\$[\\w\\u0080-\\uFFFF]+")) {
                Object value = ns.getVariable(trimmed, calculator);
                if (value != null) {
                    return Utils.objectToString(value);
                }
            }
            return TemplateUtils.renderTpl(calculator, text);
        } finally {
            // Removing the namespace in finally stops a shared calculator, such as the current
            // sheet's, from keeping these parameters after a return or an exception.
            calculator.removeNameSpace(ns);
        }
    }
}
