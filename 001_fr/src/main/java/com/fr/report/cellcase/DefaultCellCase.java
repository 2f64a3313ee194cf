/*
 * Stores cells as a list of rows, each a list indexed by column, with a merged cell referenced at
 * every position it covers. add writes those references, remove nulls them and trims trailing
 * empties, and intersect walks a region collecting each cell once by identity. Inserting or
 * removing rows and columns adjusts each cell's own row, column and span, then rebuilds the grid
 * from those cells. recalculate and clone rebuild the same way.
 */
package com.fr.report.cellcase;

import com.fr.report.cell.CellElement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 网格的默认实现: 按行存放, 每个位置引用占据它的格子.
 */
public class DefaultCellCase implements CellCase {
    private static final long serialVersionUID = 1L;

    /**
     * 每行是一个按列的格子列表, 合并格子在它占据的每个位置都有引用.
     */
    private List rows = new ArrayList();

    public void add(CellElement cell, boolean override) {
        if (cell == null) {
            return;
        }
        int c0 = cell.getColumn();
        int r0 = cell.getRow();
        // A span below 1 counts as 1, so a cell always covers its own position. A cell at column 2
        // with span 3 covers columns 2 to 4 (c1=5).
        int c1 = c0 + Math.max(cell.getColumnSpan(), 1);
        int r1 = r0 + Math.max(cell.getRowSpan(), 1);
        if (override) {
            // Every cell touching the new area is removed whole, including its positions outside
            // the area, so a partly covered merged cell disappears entirely.
            Iterator it = intersect(c0, r0, c1 - c0, r1 - r0);
            List overlapped = new ArrayList();
            while (it.hasNext()) {
                overlapped.add(it.next());
            }
            for (int i = 0; i < overlapped.size(); i++) {
                remove((CellElement) overlapped.get(i));
            }
        }
        for (int r = r0; r < r1; r++) {
            List row = ensureRow(r);
            for (int c = c0; c < c1; c++) {
                // Rows can be shorter than the column being written, so they are padded with nulls
                // first.
                while (row.size() <= c) {
                    row.add(null);
                }
                // Without override, occupied positions keep the old cell, so the new cell may end
                // up referenced at only part of its span.
                if (override || row.get(c) == null) {
                    row.set(c, cell);
                }
            }
        }
    }

    private List ensureRow(int rowIndex) {
        while (rows.size() <= rowIndex) {
            rows.add(new ArrayList());
        }
        return (List) rows.get(rowIndex);
    }

    public CellElement get(int column, int row) {
        // Negative or out-of-range positions return null instead of throwing, and positions past a
        // short row's end read as empty.
        if (row < 0 || column < 0 || row >= rows.size()) {
            return null;
        }
        List list = (List) rows.get(row);
        return column < list.size() ? (CellElement) list.get(column) : null;
    }

    public boolean remove(CellElement cell) {
        boolean removed = false;
        // The whole grid is scanned because a merged cell has references in many rows. Matching is
        // by identity, not equals.
        for (int r = 0; r < rows.size(); r++) {
            List row = (List) rows.get(r);
            for (int c = 0; c < row.size(); c++) {
                if (row.get(c) == cell) {
                    row.set(c, null);
                    removed = true;
                }
            }
        }
        trim();
        return removed;
    }

    public CellElement remove(int column, int row) {
        CellElement cell = get(column, row);
        if (cell != null) {
            // Removing by any covered position clears the whole merged cell from all of its
            // positions.
            remove(cell);
        }
        return cell;
    }

    public void removeAll() {
        rows.clear();
    }

    /**
     * 去掉末尾的空位置和空行.
     */
    private void trim() {
        // Trailing nulls are cut from each row. A row is dropped only while it is empty and last,
        // so this bottom-up pass removes a trailing run of empty rows but keeps empty rows that
        // sit between others.
        for (int r = rows.size() - 1; r >= 0; r--) {
            List row = (List) rows.get(r);
            while (!row.isEmpty() && row.get(row.size() - 1) == null) {
                row.remove(row.size() - 1);
            }
            if (row.isEmpty() && r == rows.size() - 1) {
                rows.remove(r);
            }
        }
    }

    public int getColumnCount() {
        int count = 0;
        for (int r = 0; r < rows.size(); r++) {
            // Rows are trimmed separately and differ in length, so the column count is the longest
            // row.
            count = Math.max(count, ((List) rows.get(r)).size());
        }
        return count;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Iterator cellIterator() {
        return intersect(0, 0, getColumnCount(), getRowCount());
    }

    public Iterator getRow(int rowIndex) {
        return intersect(0, rowIndex, getColumnCount(), 1);
    }

    public Iterator getColumn(int columnIndex) {
        return intersect(columnIndex, 0, 1, getRowCount());
    }

    /**
     * 按行列顺序, 每个格子只取一次.
     */
    public Iterator intersect(int column, int row, int width, int height) {
        Set seen = new HashSet();
        List result = new ArrayList();
        // Bounds are clipped to the stored rows and to each row's length, and negative starts
        // become 0, so a region beyond the grid yields an empty iterator.
        int rowEnd = Math.min(rows.size(), row + height);
        for (int r = Math.max(row, 0); r < rowEnd; r++) {
            List list = (List) rows.get(r);
            int colEnd = Math.min(list.size(), column + width);
            for (int c = Math.max(column, 0); c < colEnd; c++) {
                Object cell = list.get(c);
                // IdentityKey makes a merged cell appear once even though several positions
                // reference it. It also keeps two distinct cells with equal contents apart.
                if (cell != null && seen.add(new IdentityKey(cell))) {
                    result.add(cell);
                }
            }
        }
        // The iterator is over a separate result list, so the grid may be changed while iterating.
        return result.iterator();
    }

    private List allCells() {
        List list = new ArrayList();
        Iterator it = cellIterator();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    public void insertRow(int rowIndex) {
        List cells = allCells();
        for (int i = 0; i < cells.size(); i++) {
            CellElement cell = (CellElement) cells.get(i);
            // A cell at or below the inserted row moves down, and one that starts above it and
            // reaches over it grows. For example, a cell at row 2 with span 3 and an insert at row
            // 3 gives 2+3>3, so the span becomes 4.
            if (cell.getRow() >= rowIndex) {
                cell.setRow(cell.getRow() + 1);
            } else if (cell.getRow() + cell.getRowSpan() > rowIndex) {
                cell.setRowSpan(cell.getRowSpan() + 1);
            }
        }
        rebuild(cells);
    }

    public void removeRow(int rowIndex) {
        List cells = allCells();
        List kept = new ArrayList(cells.size());
        for (int i = 0; i < cells.size(); i++) {
            CellElement cell = (CellElement) cells.get(i);
            if (cell.getRow() > rowIndex) {
                cell.setRow(cell.getRow() - 1);
            } else if (cell.getRow() + cell.getRowSpan() > rowIndex) {
                // A single-row cell on the removed row is dropped, and a taller one that covers it
                // shrinks by one and keeps its start row. For example, row 1 with span 3 and
                // removing row 2 gives a span of 2.
                if (cell.getRowSpan() <= 1) {
                    continue;
                }
                cell.setRowSpan(cell.getRowSpan() - 1);
            }
            kept.add(cell);
        }
        rebuild(kept);
    }

    public void insertColumn(int columnIndex) {
        List cells = allCells();
        for (int i = 0; i < cells.size(); i++) {
            CellElement cell = (CellElement) cells.get(i);
            // Follows the same rules as insertRow, applied to columns and column spans.
            if (cell.getColumn() >= columnIndex) {
                cell.setColumn(cell.getColumn() + 1);
            } else if (cell.getColumn() + cell.getColumnSpan() > columnIndex) {
                cell.setColumnSpan(cell.getColumnSpan() + 1);
            }
        }
        rebuild(cells);
    }

    public void removeColumn(int columnIndex) {
        List cells = allCells();
        List kept = new ArrayList(cells.size());
        for (int i = 0; i < cells.size(); i++) {
            CellElement cell = (CellElement) cells.get(i);
            if (cell.getColumn() > columnIndex) {
                cell.setColumn(cell.getColumn() - 1);
            } else if (cell.getColumn() + cell.getColumnSpan() > columnIndex) {
                // Follows the same rules as removeRow: a one-column cell on the removed column is
                // dropped, and a wider one shrinks.
                if (cell.getColumnSpan() <= 1) {
                    continue;
                }
                cell.setColumnSpan(cell.getColumnSpan() - 1);
            }
            kept.add(cell);
        }
        rebuild(kept);
    }

    public void recalculate() {
        rebuild(allCells());
    }

    private void rebuild(List cells) {
        // Starts from an empty grid and re-adds without override, so where adjusted cells overlap,
        // the one earlier in row order keeps the shared positions.
        rows = new ArrayList(rows.size() + 1);
        for (int i = 0; i < cells.size(); i++) {
            add((CellElement) cells.get(i), false);
        }
    }

    /**
     * 格子也克隆.
     */
    public Object clone() throws CloneNotSupportedException {
        DefaultCellCase cloned = (DefaultCellCase) super.clone();
        // super.clone shares the rows list, so a new list is built and filled with each cell's
        // clone() rather than the original cells.
        cloned.rows = new ArrayList(rows.size());
        Iterator it = cellIterator();
        while (it.hasNext()) {
            cloned.add((CellElement) ((CellElement) it.next()).clone(), false);
        }
        return cloned;
    }

    /**
     * 按对象本身区分的键, 格子的 equals 只比较内容.
     */
    private static final class IdentityKey {
        private final Object obj;

        IdentityKey(Object obj) {
            this.obj = obj;
        }

        /**
         * Compares references only, so content-equal cells stay distinct keys.
         */
        public boolean equals(Object o) {
            return o instanceof IdentityKey && ((IdentityKey) o).obj == obj;
        }

        public int hashCode() {
            return System.identityHashCode(obj);
        }
    }
}
