/*
 * Resolves variable names for a calculator against a fixed map of parameter values, evaluating
 * formula values when they are looked up.
 */
package com.fr.base;

import com.fr.script.CalculatorMap;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * 参数的命名空间: 名字不区分大小写, "$a"与"a"是同一个参数. 值是公式时用当前计算器计算.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private CalculatorMap parameterMap;

    private ParameterMapNameSpace(CalculatorMap parameterMap) {
        this.parameterMap = parameterMap;
    }

    /**
     * 由参数表生成
     *
     * @param parameterMap 参数名到值
     * @return 命名空间
     */
    public static ParameterMapNameSpace create(Map parameterMap) {
        return new ParameterMapNameSpace(CalculatorMap.create(parameterMap));
    }

    /**
     * 由参数生成
     *
     * @param parameters 参数
     * @return 命名空间
     */
    public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
        return new ParameterMapNameSpace(CalculatorMap.create(parameters));
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof String)) {
            // Non-string names never match.
            return null;
        }
        String name = (String) var;
        // Only one leading $ is stripped, so "$a" and "a" reach the same entry while "$$a" looks
        // up "$a".
        if (name.startsWith("$")) {
            name = name.substring(1);
        }
        Object value = parameterMap.get(name);
        // A formula is evaluated with the calling calculator; without a calculator the formula
        // object itself is returned.
        if (value instanceof FormulaProvider && calculator != null) {
            try {
                return calculator.evalValue((FormulaProvider) value);
            } catch (UtilEvalError e) {
                // An evaluation error is logged and read as a null value instead of being thrown.
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        return value;
    }
}
