package com.fr.report.cell;

/**
 * 表单结果中的单元格.
 */
public interface FormCellElement extends ResultCellElement, WidgetAttrElem {
}
