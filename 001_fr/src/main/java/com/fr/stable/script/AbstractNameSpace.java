package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * 命名空间的默认实现: 只解析变量, 不提供函数和相关单元格.
 */
public abstract class AbstractNameSpace implements NameSpace {

    /**
     * 本命名空间不提供函数
     *
     * @param var        函数名
     * @param calculator 计算器
     * @return null
     */
    public Function getMethod(Object var, CalculatorProvider calculator) {
        return null;
    }

    /**
     * 本命名空间不认识相关单元格
     *
     * @param columnrow  单元格位置
     * @param calculator 计算器
     * @return null
     */
    public Object getRelateCellElements(ColumnRow columnrow, CalculatorProvider calculator) {
        return null;
    }
}
