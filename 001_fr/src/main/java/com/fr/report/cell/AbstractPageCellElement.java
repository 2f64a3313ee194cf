/*
 * Page result cell that can carry a BrokenCellInfo describing how pagination split it. It is never
 * a writer or view cell and defines no widget attribute key, unlike the widget-backed result
 * cells. Its hyperlink, display and page attributes share the template keys.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;

/**
 * 分页结果中的单元格. 可选属性用模板单元格的同一套键, 分页拆开时记录拆分信息.
 */
public abstract class AbstractPageCellElement extends AbstractCellElement implements ResultCellElement {
    private static final long serialVersionUID = 1L;

    /**
     * Stays null unless setBrokenCellInfo is called.
     */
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

    /**
     * Saved values pass through unchanged.
     */
    protected Object dealWithSaveValue4Compatible(Object value) {
        return value;
    }
}
