/*
 * Collects every distinct cell position met while a formula tree is walked, in order of first
 * appearance. A range node is expanded into each cell of its rectangle, and a CRAddress node adds
 * its target's position.
 */
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集公式引用到的所有单元格位置(区域展开成每一格, 不重复).
 */
public class ColumnRowHunter implements TinyHunter {

    /**
     * Holds positions in discovery order. Because contains() is a linear scan, each add costs time
     * in proportion to the list, and duplicates are judged by ColumnRow.equals.
     */
    private List booty = new ArrayList();

    public void hunt(Node node) {
        if (node instanceof ColumnRowRange) {
            ColumnRowRange range = (ColumnRowRange) node;
            ColumnRow from = range.getFrom().getTargetColumnRow();
            ColumnRow to = range.getTo() == null ? from : range.getTo().getTargetColumnRow();
            // The bounds use min and max, so reversed corners yield the same cells. Cells are
            // added column by column: a 2×2 range adds both cells of its first column before those
            // of its second.
            for (int c = Math.min(from.getColumn(), to.getColumn()); c <= Math.max(from.getColumn(), to.getColumn()); c++) {
                for (int r = Math.min(from.getRow(), to.getRow()); r <= Math.max(from.getRow(), to.getRow()); r++) {
                    add(ColumnRow.valueOf(c, r));
                }
            }
        } else if (node instanceof CRAddress) {
            add(((CRAddress) node).getTarget().getTargetColumnRow());
        }
    }

    private void add(ColumnRow cr) {
        if (!booty.contains(cr)) {
            booty.add(cr);
        }
    }

    /**
     * 收集到的单元格位置
     *
     * @return 位置
     */
    public ColumnRow[] getColumnRowBooty() {
        return (ColumnRow[]) booty.toArray(new ColumnRow[booty.size()]);
    }
}
