/*
 * Contract for one change a highlight makes to a cell when its condition holds, with hooks for
 * dependency analysis, XML and cloning.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * 条件属性的一个动作: 条件成立时改变格子(样式, 值, 超链, 分页...).
 */
public interface HighlightAction extends XMLable {
    void action(CellElement currentCellElement, Calculator calculator);

    void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr);

    Object clone() throws CloneNotSupportedException;
}
