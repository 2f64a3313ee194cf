package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.io.Serializable;

/**
 * 公式语法树的节点.
 */
public interface Node extends Serializable {

    /**
     * 计算节点的值
     *
     * @param calculator 计算器
     * @return 值
     * @throws UtilEvalError 计算出错
     */
    Object eval(CalculatorProvider calculator) throws UtilEvalError;

    /**
     * 先访问自己, 再依次访问子节点
     *
     * @param hunter 回调
     */
    void traversal4Tiny(TinyHunter hunter);

    /**
     * 导出用的公式文本, 单元格引用经计算器里的ExTool改写
     *
     * @param calculator 计算器
     * @return 公式文本
     */
    String exString(CalculatorProvider calculator);
}
