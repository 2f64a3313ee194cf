/*
 * Fills in the default left and up parents of template cells before calculation. A cell marked as
 * using a default parent gets, as its parent position, the nearest expanding data-column cell to
 * its left in the same row or above it in the same column. Cells without expand attributes receive
 * a new one, so the element case is changed in place.
 */
package com.fr.report.core;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 模板报表的计算前处理.
 */
public final class SheetUtils {
    /**
     * This is the direction value meaning no expansion, used for a cell that has no expand
     * attribute.
     */
    private static final byte EXPAND_NONE = 2;

    private SheetUtils() {
    }

    /**
     * 给使用默认父格的格子算出父格: 默认左父格是同一行左边最近的纵向扩展的格子,
     * 默认上父格是同一列上面最近的横向扩展的格子. 没有扩展属性的格子也按默认父格处理.
     */
    public static void calculateDefaultParent(TemplateElementCase elementCase) {
        // The loop below runs over a snapshot of the cells taken into this list.
        Iterator it = elementCase.cellIterator();
        List cells = new ArrayList();
        while (it.hasNext()) {
            cells.add(it.next());
        }
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement cell = (TemplateCellElement) cells.get(i);
            CellExpandAttr attr = cell.getCellExpandAttr();
            if (attr == null) {
                // The new attribute stays attached to the cell, so later passes see it.
                attr = new CellExpandAttr();
                cell.setCellExpandAttr(attr);
            }
            if (attr.isLeftParentDefault()) {
                attr.setLeftParentColumnRow(findDefaultParent(elementCase, cell, true));
            }
            if (attr.isUpParentDefault()) {
                attr.setUpParentColumnRow(findDefaultParent(elementCase, cell, false));
            }
        }
    }

    private static ColumnRow findDefaultParent(TemplateElementCase elementCase, TemplateCellElement cell, boolean left) {
        if (left) {
            // The scan runs leftward from the adjacent column to column 0, so the first match is
            // the nearest one, and null is returned when nothing qualifies. Example: data columns
            // expanding vertically in A3 and B3 make B3 the left parent of C3.
            for (int c = cell.getColumn() - 1; c >= 0; c--) {
                TemplateCellElement candidate = elementCase.getTemplateCellElement(c, cell.getRow());
                if (candidate != null && candidate != cell && expandsIn(candidate, CellExpandAttr.Vertical_EXTENDABLE)) {
                    return ColumnRow.valueOf(candidate.getColumn(), candidate.getRow());
                }
            }
        } else {
            // The upward scan stays in the same column, and the nearest horizontally expanding
            // data column wins.
            for (int r = cell.getRow() - 1; r >= 0; r--) {
                TemplateCellElement candidate = elementCase.getTemplateCellElement(cell.getColumn(), r);
                if (candidate != null && candidate != cell && expandsIn(candidate, CellExpandAttr.Horizontal_EXTENDABLE)) {
                    return ColumnRow.valueOf(candidate.getColumn(), candidate.getRow());
                }
            }
        }
        return null;
    }

    /**
     * 格子是否按指定方向扩展. 扩展方向: 0 纵向, 1 横向, 2 不扩展; 只有数据列会扩展.
     */
    private static boolean expandsIn(TemplateCellElement cell, byte extendable) {
        CellExpandAttr attr = cell.getCellExpandAttr();
        byte direction = attr == null ? EXPAND_NONE : attr.getDirection();
        // Only DSColumn values count; a cell with any other value is never a default parent,
        // whatever its direction.
        if (!(cell.getValue() instanceof DSColumn)) {
            return false;
        }
        // A request for Vertical_EXTENDABLE matches direction 0; any other request matches
        // direction 1.
        return extendable == CellExpandAttr.Vertical_EXTENDABLE ? direction == 0 : direction == 1;
    }
}
