/*
 * Template cell contract that adds expand and highlight setters to the base cell, plus widget and
 * present access from its two mixin interfaces.
 */
package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;

/**
 * 模板中的单元格, 带扩展, 条件属性, 形态, 控件等设计属性.
 */
public interface TemplateCellElement extends CellElement, WidgetAttrElem, DynamicAttrElem {
    void setCellExpandAttr(CellExpandAttr cellExpandAttr);

    HighlightGroup getHighlightGroup();

    void setHighlightGroup(HighlightGroup highlightGroup);
}
