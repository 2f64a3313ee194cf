/*
 * Core cell contract that combines grid position and XML and Java serialization with the shown
 * value, existence and deletion checks, Excel import hooks, display, page and expand attributes,
 * derivation at a new position, and cloning.
 */
package com.fr.report.cell;

import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.report.ResultECReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import java.io.Serializable;

/**
 * 单元格.
 */
public interface CellElement extends Cell, XMLable, Serializable {
    Object getShowValue();

    boolean isExist();

    boolean isReadyToDelete();

    void doExcelImportWithLeftSon(ResultECReport curReport, CellElement ce, int topCol, int topRow, int span);

    void doExcelImportWithUpSon(ResultECReport curReport, CellElement ce, int topCol, int topRow, int span);

    CellExpandAttr getCellExpandAttr();

    CellGUIAttr getCellGUIAttr();

    void setCellGUIAttr(CellGUIAttr cellGUIAttr);

    CellPageAttr getCellPageAttr();

    void setCellPageAttr(CellPageAttr cellPageAttr);

    /**
     * Takes the column first and then the row; CellHelper.derive orders its arguments to match
     * when it swaps axes.
     */
    CellElement deriveCellElement(int column, int row);

    CellElement deriveCellElement(int column, int row, int columnSpan, int rowSpan);

    /**
     * Clone placed at the given position and spans; like Object.clone, it is declared to throw
     * CloneNotSupportedException.
     */
    CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException;

    Object clone() throws CloneNotSupportedException;

    void writeCommonResultAttrXML(XMLPrintWriter writer);
}
