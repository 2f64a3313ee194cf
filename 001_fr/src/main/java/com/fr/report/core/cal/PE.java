/*
 * The common parent view of expansion elements and result cells, giving their parents, source cell
 * and expanded results.
 */
package com.fr.report.core.cal;

import com.fr.stable.ColumnRow;

/**
 * 扩展中的父元素: 模板格的扩展元素(BE), 或扩展出的结果格(BoxCE).
 */
public interface PE {
    PE getLeftPE();

    PE getUpPE();

    /**
     * 来自模板中的哪个格子.
     */
    ColumnRow getColumnRowFrom();

    /**
     * 扩展出的结果格.
     */
    BoxCE[] getResultBoxCE();
}
