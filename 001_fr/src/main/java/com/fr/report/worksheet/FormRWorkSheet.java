/*
 * Recalculable result sheet for cell blocks in a form, whose default cells come from
 * EditCellCaseCreator. getResultCellElement casts the stored cell, so each stored cell must be a
 * ResultCellElement.
 */
package com.fr.report.worksheet;

import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.EditCellCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.FormECReport;

/**
 * 表单中单元格块的计算结果.
 */
public class FormRWorkSheet extends CalculatableResWorkSheet implements FormECReport {
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return EditCellCaseCreator.getInstance();
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        return (ResultCellElement) getCellElement(column, row);
    }
}
