/*
 * Concrete ad hoc cell that adds nothing beyond the position and cellIndex its parent already
 * handles.
 */
package com.fr.report.cell;

/**
 * 即席分析报表中的普通格子(标题, 表头, 汇总名等).
 */
public class ADHOCDefaultCellElement extends ADHOCCellElement {
    private static final long serialVersionUID = 1L;

    public ADHOCDefaultCellElement(int column, int row, String cellIndex) {
        super(column, row, cellIndex);
    }
}
