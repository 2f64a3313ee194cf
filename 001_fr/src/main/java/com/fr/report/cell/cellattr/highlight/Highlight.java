/*
 * Contract for a conditional attribute on a cell: eval reports whether its condition holds for a
 * cell in a given calculator, action applies its changes, and analyzeCorrelative reports which
 * other cells the highlight depends on.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * 条件属性: 一个条件和条件成立时执行的动作.
 */
public interface Highlight extends XMLable {
    String getName();

    void setName(String name);

    /**
     * 条件对格子是否成立.
     */
    boolean eval(CellElement currentCellElement, Calculator calculator);

    /**
     * 执行动作.
     */
    void action(CellElement currentCellElement, Calculator calculator);

    void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr);

    Object clone() throws CloneNotSupportedException;
}
