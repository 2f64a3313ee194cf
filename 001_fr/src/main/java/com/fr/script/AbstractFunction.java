/*
 * Base for formula functions that keeps the calculator calling it and supplies the defaults:
 * category OTHER, and empty Chinese and English descriptions.
 */
package com.fr.script;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;

/**
 * 函数的基类: 保存调用它的计算器, 说明默认为空.
 */
public abstract class AbstractFunction implements Function {

    /**
     * Transient, so it is not serialized and is null after deserialization until setCalculator is
     * called again.
     */
    private transient Calculator calculator;

    public void setCalculator(CalculatorProvider calculator) {
        // The cast means only a Calculator may be passed; any other CalculatorProvider
        // implementation fails with ClassCastException.
        this.calculator = (Calculator) calculator;
    }

    /**
     * 调用本函数的计算器
     *
     * @return 计算器
     */
    public Calculator getCalculator() {
        return calculator;
    }

    /**
     * 默认归入其它类
     *
     * @return 类别
     */
    public Type getType() {
        return OTHER;
    }

    public String getCN() {
        return "";
    }

    public String getEN() {
        return "";
    }
}
