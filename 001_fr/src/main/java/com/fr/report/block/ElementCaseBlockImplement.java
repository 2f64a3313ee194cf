/*
 * Grid that hands creation of its default cells to the creator given at construction, so one grid
 * class serves whatever cell type that creator builds.
 */
package com.fr.report.block;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.elementcase.AbstractElementCase;

/**
 * 单元格式报表中的网格. 新格子由创建器创建.
 */
public class ElementCaseBlockImplement extends AbstractElementCase {
    private static final long serialVersionUID = 1L;

    private CellElementCaseCreator creator;

    public ElementCaseBlockImplement(CellElementCaseCreator creator) {
        this.creator = creator;
    }

    protected CellElement createDefaultCellElementCase() {
        return creator.createCellElement();
    }
}
