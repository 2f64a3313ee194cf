/*
 * Declares the editable grid contract shared by the template and result grids. It covers cell
 * values and elements addressed by column then row, row heights and column widths, per-row and
 * per-column privilege roles, merging, row and column insertion and removal, and named float
 * elements with z-order moves. Read access comes from ElementGetter and persistence from XMLable.
 * writeCommonXML lets result reports write only the shared cell and row/column content.
 * Implementations must also provide clone.
 */
package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.page.ReportPageAttrProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import java.util.Iterator;

/**
 * 单元格网格: 单元格, 行高列宽, 悬浮元素.
 */
public interface ElementCase extends ElementGetter, XMLable {
    DynamicUnitList getRowHeightList_DEC();

    DynamicUnitList getColumnWidthList_DEC();

    void addRowPrivilegeControl(int row, String selectedRole);

    void addColumPrivilegeControl(int column, String selectedRole);

    void removeColumPrivilegeControl(int column, String selectedRole);

    void removeRowPrivilegeControl(int row, String selectedRole);

    ColumnRowPrivilegeControl getRowPrivilegeControl(int row);

    ColumnRowPrivilegeControl getColumnPrivilegeControl(int column);

    void setReportPageAttr(ReportPageAttrProvider reportPageAttr);

    Object getCellValue(int column, int row);

    void setCellValue(int column, int row, Object newValue);

    Iterator getColumn(int columnIndex);

    void insertColumn(int columnIndex);

    void insertRow(int rowIndex);

    void removeColumn(int columnIndex);

    void removeRow(int rowIndex);

    /**
     * Takes row bounds before column bounds, the reverse of the (column, row) order the cell
     * accessors use.
     */
    void merge(int rowFrom, int rowTo, int colFrom, int colTo);

    void removeAllCellElements();

    CellElement removeCellElement(int column, int row);

    CellElement getCellElement(int column, int row);

    /**
     * The region is a top-left column and row plus a width and a height, unlike merge, which takes
     * from/to bounds.
     */
    Iterator intersect(int column, int row, int width, int height);

    void setColumnWidth(int column, UNIT newValue);

    void setRowHeight(int row, UNIT newValue);

    void addFloatElement(FloatElement floatElement);

    void bringFloatElementForward(FloatElement floatElement);

    void bringFloatElementToFront(FloatElement floatElement);

    FloatElement getFloatElement(String name);

    void removeAllFloatElements();

    FloatElement removeFloatElement(String name);

    void sendFloatElementBackward(FloatElement floatElement);

    void sendFloatElementToBack(FloatElement floatElement);

    void shrinkTOFitRowHeightForCellElement(CellElement cellElement);

    void shrinkTOFitColumnWidthForCellElement(CellElement cellElement);

    /**
     * 只写出单元格和行列等公共内容, 结果报表用它写出计算后的内容.
     */
    void writeCommonXML(XMLPrintWriter writer);

    Object clone() throws CloneNotSupportedException;
}
