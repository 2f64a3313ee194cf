package com.fr.script;

/**
 * 单元格函数: 参数里的数组(比如区域A1:A3的值)被展开成单独的参数, 函数收到的是一个个格子的值.
 */
public abstract class AbstractCellFunction extends AbstractFunction {
}
