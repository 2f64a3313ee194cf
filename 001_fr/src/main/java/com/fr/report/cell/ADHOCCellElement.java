/*
 * Base for ad hoc report template cells that adds a string cellIndex to a default template cell;
 * subclasses set it through the constructor, and setCellIndex can replace it later.
 */
package com.fr.report.cell;

/**
 * 即席分析(ad hoc)报表中的模板格子. 用户对格子的设置按格子的标识(cellIndex)保存.
 */
public abstract class ADHOCCellElement extends DefaultTemplateCellElement {
    private static final long serialVersionUID = 1L;

    private String cellIndex;

    protected ADHOCCellElement(int column, int row, String cellIndex) {
        super(column, row);
        this.cellIndex = cellIndex;
    }

    public String getCellIndex() {
        return cellIndex;
    }

    public void setCellIndex(String cellIndex) {
        this.cellIndex = cellIndex;
    }
}
