/*
 * Form result cell that adds only a page-break info field. It is never a writer or view cell,
 * whatever widget it holds. Its hyperlink, display, page and widget attributes use the same
 * TemplateCellElementAttribute keys as template cells, and values are saved unchanged.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;

/**
 * 表单结果中的单元格.
 */
public abstract class AbstractFormCellElement extends AbstractWidgetCellElement implements FormCellElement {
    private static final long serialVersionUID = 1L;

    private BrokenCellInfo brokenCellInfo;

    public BrokenCellInfo getBrokenCellInfo() {
        return brokenCellInfo;
    }

    public void setBrokenCellInfo(BrokenCellInfo info) {
        this.brokenCellInfo = info;
    }

    public boolean isWriter() {
        return false;
    }

    /**
     * Unlike the analysis cell, holding a widget does not make this cell a view cell.
     */
    public boolean isView() {
        return false;
    }

    protected CellElementAttribute getNameHyperLinkGroupAttr() {
        return TemplateCellElementAttribute.NAME_HYPERLINK_GROUP;
    }

    protected CellElementAttribute getCellGUIAttrAttr() {
        return TemplateCellElementAttribute.CELL_GUI_ATTR;
    }

    protected CellElementAttribute getPageAttr() {
        return TemplateCellElementAttribute.PAGE_ATTR;
    }

    protected CellElementAttribute getWidgetAttr() {
        return TemplateCellElementAttribute.WIDGET;
    }

    protected Object dealWithSaveValue4Compatible(Object value) {
        return value;
    }
}
