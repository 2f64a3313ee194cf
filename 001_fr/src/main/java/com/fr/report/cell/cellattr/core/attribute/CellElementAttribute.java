package com.fr.report.cell.cellattr.core.attribute;

/**
 * 单元格可选属性的键.
 */
public interface CellElementAttribute {
}
