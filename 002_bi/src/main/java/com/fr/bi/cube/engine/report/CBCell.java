/*
 * A report cell whose value is fixed at creation and which can carry a CBBoxElement for front-end
 * interaction.
 */
package com.fr.bi.cube.engine.report;

import com.fr.report.cell.DefaultPageCellElement;

/**
 * 分组表、明细表结果中的单元格，带有前台交互用的CBBoxElement
 */
public class CBCell extends DefaultPageCellElement {
    private static final long serialVersionUID = -5180398302689937187L;

    private CBBoxElement boxElement;

    public CBCell(Object value) {
        // Starts at column 0, row 0; callers place it afterwards with setColumn and setRow.
        super(0, 0, value);
    }

    public CBBoxElement getBoxElement() {
        return boxElement;
    }

    public void setBoxElement(CBBoxElement boxElement) {
        this.boxElement = boxElement;
    }
}
