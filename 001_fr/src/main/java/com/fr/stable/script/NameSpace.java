package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * 公式计算时解析变量和函数的命名空间.
 * 计算器按压入的先后倒序逐个询问, 返回null表示本命名空间不认识该名字.
 */
public interface NameSpace {

    /**
     * 获取变量值
     *
     * @param var        变量, 可以是名字字符串, 也可以是单元格引用等语法节点
     * @param calculator 计算器
     * @return 变量值, 不认识时返回null
     */
    Object getVariable(Object var, CalculatorProvider calculator);

    /**
     * 获取函数
     *
     * @param var        函数名
     * @param calculator 计算器
     * @return 函数, 不认识时返回null
     */
    Function getMethod(Object var, CalculatorProvider calculator);

    /**
     * 获取与单元格相关的单元格
     *
     * @param columnrow  单元格位置
     * @param calculator 计算器
     * @return 相关的单元格, 不认识时返回null
     */
    Object getRelateCellElements(ColumnRow columnrow, CalculatorProvider calculator);
}
