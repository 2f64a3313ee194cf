/*
 * Declares the template grid, adding typed lookup, add with an optional override flag, and removal
 * by element or by position of TemplateCellElement.
 */
package com.fr.report.elementcase;

import com.fr.report.cell.TemplateCellElement;

/**
 * 模板中的单元格网格.
 */
public interface TemplateElementCase extends ElementCase {
    TemplateCellElement getTemplateCellElement(int column, int row);

    void addCellElement(TemplateCellElement cell);

    void addCellElement(TemplateCellElement cell, boolean override);

    boolean removeCellElement(TemplateCellElement cell);

    TemplateCellElement removeTemplateCellElement(int column, int row);
}
