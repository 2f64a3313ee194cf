package com.fr.base.present;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * 单元格值的形态: 把值转为显示的东西(如数据字典把代码显示为名字).
 */
public interface Present extends XMLable, Serializable {

    /**
     * 值转为显示的东西
     *
     * @param obj 值
     * @param cal 计算器
     * @return 显示的东西
     */
    Object present(Object obj, Calculator cal);

    /**
     * 导出时分析形态里的公式引用的单元格
     *
     * @param calculator 计算器
     * @param exTool     导出工具
     * @param current    当前格子
     */
    void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow current);
}
