/*
 * Data-entry result cell that keeps the value from before editing, a delete flag and a
 * newly-inserted flag next to the usual value. Its present is held in the optional attribute store
 * under the PRESENT key, and setting a present value simply overwrites the cell value. The cell
 * counts as a writer only while it holds a widget, and it stops existing once it is marked
 * deleted.
 */
package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.stable.Constants;

/**
 * 填报结果中的单元格. 保存形态, 填报前的原值以及删除标记.
 */
public abstract class AbstractWriteCellElement extends AbstractWidgetCellElement implements WriteCellElement {
    private static final long serialVersionUID = 1L;

    /**
     * 还没有记录原值时为 Constants.INIT_NULL.
     */
    private Object oriValue = Constants.INIT_NULL;
    private boolean del = false;
    private boolean newInsert = false;
    private BrokenCellInfo brokenCellInfo;

    public Present getPresent() {
        // Returns null when no present is stored; the cast throws ClassCastException if some other
        // type sits under that key.
        return (Present) optionalAttributes.get(TemplateCellElementAttribute.PRESENT);
    }

    public void setPresent(Present present) {
        putAttr(TemplateCellElementAttribute.PRESENT, present);
    }

    /**
     * 形态转换后的值就是显示值, 存入单元格的值.
     */
    public void setPresentValue(Object presentValue) {
        setValue(presentValue);
    }

    public Object getOriValue() {
        return oriValue;
    }

    public void setOriValue(Object oriValue) {
        this.oriValue = oriValue;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    /**
     * 删除的格子不再存在: 引用它的公式重算时不算它.
     */
    public boolean isExist() {
        // isExist and isDel are always opposites, so setDel(true) makes isExist return false.
        return !del;
    }

    public boolean isNewInsert() {
        return newInsert;
    }

    public void setNewInsert(boolean newInsert) {
        this.newInsert = newInsert;
    }

    public BrokenCellInfo getBrokenCellInfo() {
        return brokenCellInfo;
    }

    public void setBrokenCellInfo(BrokenCellInfo info) {
        this.brokenCellInfo = info;
    }

    /**
     * 带控件的单元格才可填报.
     */
    public boolean isWriter() {
        // Widget presence alone decides this, so removing the widget turns a writer cell into a
        // plain one.
        return getWidget() != null;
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

    protected CellElementAttribute getWidgetAttr() {
        return TemplateCellElementAttribute.WIDGET;
    }

    protected Object dealWithSaveValue4Compatible(Object value) {
        return value;
    }
}
