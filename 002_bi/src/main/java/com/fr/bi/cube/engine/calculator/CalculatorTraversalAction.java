package com.fr.bi.cube.engine.calculator;

import com.fr.bi.cube.engine.index.SingleRowTraversalAction;

/**
 * 逐行遍历gvi并累计出一个值，比如求和、最大值
 */
public abstract class CalculatorTraversalAction implements SingleRowTraversalAction {

    /**
     * 累计的值，从0开始
     */
    protected double sum;

    /**
     * @return 遍历完后的结果
     */
    public abstract double getCalculatorValue();
}
