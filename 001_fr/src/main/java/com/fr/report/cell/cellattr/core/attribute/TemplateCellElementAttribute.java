package com.fr.report.cell.cellattr.core.attribute;

/**
 * 单元格可选属性的键: 超链, 显示属性, 分页属性, 控件, 扩展属性, 条件属性, 形态.
 */
public enum TemplateCellElementAttribute implements CellElementAttribute {
    NAME_HYPERLINK_GROUP, CELL_GUI_ATTR, PAGE_ATTR, WIDGET, EXPAND, HIGHLIGHT_GROUP, PRESENT
}
