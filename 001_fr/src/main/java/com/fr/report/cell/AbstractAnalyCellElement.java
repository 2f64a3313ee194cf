/*
 * Analysis result cell that keeps its own filter counter, self-filter flag and page-break info,
 * while it reads analysis type and sort type live from getBoxElement(), which subclasses supply. A
 * cell counts as a view cell only while it holds a widget, and isWriter is always false. Its
 * hyperlink, display, page and widget attributes use the same TemplateCellElementAttribute keys as
 * template cells.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.report.core.cal.BoxElement;

/**
 * 数据分析结果中的单元格. 保存过滤状态; 分析类型和排序方式取自所在扩展盒子.
 */
public abstract class AbstractAnalyCellElement extends AbstractWidgetCellElement implements AnalyCellElement {
    private static final long serialVersionUID = 1L;

    /**
     * 过滤标记, 0 表示未被过滤, 每过滤一层加 1.
     */
    private int flState = 0;
    private boolean selfFilter = false;
    private BrokenCellInfo brokenCellInfo;

    public abstract void addSonBoxCE(AbstractAnalyCellElement cell);

    public int getAnalysisType() {
        BoxElement be = getBoxElement();
        // With no box element this returns 0 instead of failing, so a cell outside any box reports
        // analysis type 0.
        return be == null ? 0 : be.getAnalysisType();
    }

    public int getSortType() {
        BoxElement be = getBoxElement();
        // Uses the same null fallback as getAnalysisType, so a cell with no box reports sort type
        // 0.
        return be == null ? 0 : be.getSortType();
    }

    public int getFlState() {
        return flState;
    }

    public void setFlState(int flState) {
        this.flState = flState;
    }

    public boolean isSelfFilter() {
        return selfFilter;
    }

    public void setSelfFilter(boolean selfFilter) {
        this.selfFilter = selfFilter;
    }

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
     * 带控件的分析单元格由查看控件输出.
     */
    public boolean isView() {
        return getWidget() != null;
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

    /**
     * Values are saved as they are, with no conversion.
     */
    protected Object dealWithSaveValue4Compatible(Object value) {
        return value;
    }
}
