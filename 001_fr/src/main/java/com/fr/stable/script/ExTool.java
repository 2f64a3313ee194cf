package com.fr.stable.script;

import java.util.List;

/**
 * 导出公式(exStatement)时改写单元格引用的工具, 以TAG为键放在计算器的属性里.
 */
public interface ExTool {

    /**
     * 计算器属性里的键
     */
    String TAG = "EX_TOOL";

    /**
     * 是否在改写的同时建立单元格关联
     *
     * @param hs 是否建立关联
     */
    void setCreateRelation(boolean hs);

    /**
     * 改写本表的单元格引用
     *
     * @param calculator 计算器
     * @param cr         单元格引用
     * @return 改写后的文本, null表示保持原样
     */
    String ex(CalculatorProvider calculator, ColumnRowRange cr);

    /**
     * 改写跨表的单元格引用
     *
     * @param calculator 计算器
     * @param reportName 表名
     * @param cr         单元格引用
     * @return 改写后的文本, null表示保持原样
     */
    String exSIL(CalculatorProvider calculator, String reportName, ColumnRowRange cr);

    /**
     * 单元格引用对应的结果格子
     *
     * @param cr 单元格引用
     * @return 结果格子, 不知道时为null
     */
    List exBoxes(ColumnRowRange cr);
}
