/*
 * Result sheet for paged preview, which does not recalculate. Its add and remove overloads take
 * ResultCellElement, so cells added through them are result cells that the getters can cast back.
 */
package com.fr.report.worksheet;

import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.EditCellCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.PageECReport;

/**
 * 分页预览的结果报表.
 */
public class PageRWorkSheet extends AbstractResECWorkSheet implements PageECReport {
    public PageRWorkSheet() {
    }

    /**
     * Default cells come from EditCellCaseCreator, the same creator FormRWorkSheet uses.
     */
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return EditCellCaseCreator.getInstance();
    }

    public ResultCellElement getResultCellElement(int column, int row) {
        return (ResultCellElement) getCellElement(column, row);
    }

    public void addCellElement(ResultCellElement cell) {
        super.addCellElement(cell);
    }

    public void addCellElement(ResultCellElement cell, boolean override) {
        super.addCellElement(cell, override);
    }

    public boolean removeCellElement(ResultCellElement cell) {
        return super.removeCellElement(cell);
    }

    public ResultCellElement removeResultCellElement(int column, int row) {
        return (ResultCellElement) removeCellElement(column, row);
    }

    /**
     * 克隆除格子以外的内容(纸张, 页眉页脚, 行高列宽等).
     */
    public PageRWorkSheet cloneWithoutCell() throws CloneNotSupportedException {
        // The caller gets a copy that keeps the sheet's other settings but has no cells, ready to
        // be filled.
        return (PageRWorkSheet) cloneWithoutCellCase();
    }
}
