/*
 * Presents several report pages as one read-only report. Each page is placed, as a tile, at a
 * column and row offset, and size, cell and float queries are answered from the tiles. The public
 * constructor lays out a block of the page grid one page column at a time, stacking pages
 * downwards. Subclasses use the protected constructor and call addTile themselves. Every iterator
 * call builds a fresh list, so the cost grows with the number of tiles and cells.
 */
package com.fr.io.core;

import com.fr.base.FRContext;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.report.ECReport;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 把多页拼成一张工作表的只读报表: 页按它们在分页中的位置(横向第几页, 纵向第几页)排开,
 * 每页的单元格和悬浮元素移到拼接后的位置
 */
public class PageExcelExporterReport extends PageToSheetExcelExporterReport {

    /**
     * 拼进来的页, 每页记下它左上角在拼接后的行列和位置
     */
    private List tiles = new ArrayList();
    /**
     * columnCount and rowCount are the furthest right and bottom edges of any tile, kept current
     * by addTile.
     */
    private int columnCount = 0;
    private int rowCount = 0;

    /**
     * 分页结果中的一块: 横向页号x_area, 纵向页号y_area(都从1开始, 不含to)
     *
     * @param innerReport 报表
     * @param pageSet     报表的分页结果
     * @param x_area      横向的页
     * @param y_area      纵向的页
     * @param pageInfo    这张报表之前的页数和整个工作簿的页数
     * @param maxXY       横向和纵向的页数
     * @param pageOrder   页的顺序: 0先向下再向右, 1先向右再向下
     */
    public PageExcelExporterReport(ECReport innerReport, PageSetProvider pageSet, FT x_area, FT y_area,
                                   FT pageInfo, int[] maxXY, int pageOrder) {
        // The super constructor gets the page at the block's top-left corner; area numbers start
        // at 1, hence the -1.
        super(pageSet.getPage(pageIndex(x_area.from - 1, y_area.from - 1, maxXY, pageOrder)));
        int columnOffset = 0;
        // The to values are exclusive. Each page column is as wide as its widest page, and pages
        // that cannot be read by cell are skipped and add no rows.
        for (int x = x_area.from - 1; x < x_area.to - 1; x++) {
            int rowOffset = 0;
            int width = 0;
            for (int y = y_area.from - 1; y < y_area.to - 1; y++) {
                ElementGetter eg = (ElementGetter) ExporterUtils.support(pageSet.getPage(pageIndex(x, y, maxXY, pageOrder)));
                if (eg == null) {
                    continue;
                }
                addTile(eg, columnOffset, rowOffset);
                rowOffset += eg.getRowCount();
                width = Math.max(width, eg.getColumnCount());
            }
            // The next page column starts right after the widest page of this one.
            columnOffset += width;
        }
    }

    /**
     * 按页的顺序接在一起的页, 横向页号为0的页另起一排
     *
     * @param firstPage 第一页
     */
    protected PageExcelExporterReport(ReportPageProvider firstPage) {
        super(firstPage);
    }

    /**
     * pageOrder 0 numbers pages down each column first: with maxXY {3, 4}, the page at x=1, y=2 is
     * 1*4+2=6. Any other value numbers across each row first, giving 2*3+1=7.
     */
    private static int pageIndex(int x, int y, int[] maxXY, int pageOrder) {
        return pageOrder == 0 ? x * maxXY[1] + y : y * maxXY[0] + x;
    }

    /**
     * 加一页
     *
     * @param eg           页中的单元格
     * @param columnOffset 页左上角在拼接后的列
     * @param rowOffset    页左上角在拼接后的行
     */
    protected void addTile(ElementGetter eg, int columnOffset, int rowOffset) {
        tiles.add(new Tile(eg, columnOffset, rowOffset));
        // Totals only grow, so tiles added out of order or overlapping never shrink the reported
        // size.
        columnCount = Math.max(columnCount, columnOffset + eg.getColumnCount());
        rowCount = Math.max(rowCount, rowOffset + eg.getRowCount());
    }

    private Tile tileOfColumn(int column) {
        // Tiles are searched in the order they were added, and the first one covering the index
        // decides its width or height even when several tiles cover it. An index that no tile
        // covers gets zero size.
        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.get(i);
            if (column >= tile.column && column < tile.column + tile.eg.getColumnCount()) {
                return tile;
            }
        }
        return null;
    }

    private Tile tileOfRow(int row) {
        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.get(i);
            if (row >= tile.row && row < tile.row + tile.eg.getRowCount()) {
                return tile;
            }
        }
        return null;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public FU getColumnWidth(int column) {
        Tile tile = tileOfColumn(column);
        return tile == null ? UNIT.ZERO : tile.eg.getColumnWidth(column - tile.column);
    }

    public FU getRowHeight(int row) {
        Tile tile = tileOfRow(row);
        return tile == null ? UNIT.ZERO : tile.eg.getRowHeight(row - tile.row);
    }

    /**
     * 所有页的单元格, 坐标为拼接后的
     */
    public Iterator cellIterator() {
        List cells = new ArrayList();
        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.get(i);
            Iterator it = tile.eg.cellIterator();
            while (it != null && it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                // Coordinates are shifted by the tile offset, but spans are kept as they are, not
                // clipped to the tile.
                cells.add(ce.deriveCellElement(ce.getColumn() + tile.column, ce.getRow() + tile.row,
                        ce.getColumnSpan(), ce.getRowSpan()));
            }
        }
        return cells.iterator();
    }

    /**
     * 拼接后某一行的单元格
     */
    public Iterator getRow(int rowIndex) {
        List cells = new ArrayList();
        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.get(i);
            int r = rowIndex - tile.row;
            // Only tiles whose rows include rowIndex contribute: the tile's local row r is read,
            // and its cells are given back the global row.
            if (r < 0 || r >= tile.eg.getRowCount()) {
                continue;
            }
            Iterator it = tile.eg.getRow(r);
            while (it != null && it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                cells.add(ce.deriveCellElement(ce.getColumn() + tile.column, rowIndex,
                        ce.getColumnSpan(), ce.getRowSpan()));
            }
        }
        return cells.iterator();
    }

    /**
     * 所有页的悬浮元素, 位置为拼接后的
     */
    public Iterator floatIterator() {
        List floats = new ArrayList();
        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.get(i);
            long left = 0;
            // The offset sums this report's own widths and heights for all columns left of the
            // tile and all rows above it. Example: for a tile at column 2, where columns 0 and 1
            // are 50 and 70 FU wide, its floats move right by 120 FU.
            for (int c = 0; c < tile.column; c++) {
                left += getColumnWidth(c).toFU();
            }
            long top = 0;
            for (int r = 0; r < tile.row; r++) {
                top += getRowHeight(r).toFU();
            }
            Iterator it = tile.eg.floatIterator();
            while (it != null && it.hasNext()) {
                FloatElement fe = (FloatElement) it.next();
                try {
                    // The float is cloned so the page's own float stays where it was; a failing
                    // clone is logged and that float is left out.
                    FloatElement moved = (FloatElement) fe.clone();
                    moved.setLeftDistance(FU.getInstance(fe.getLeftDistance().toFU() + left));
                    moved.setTopDistance(FU.getInstance(fe.getTopDistance().toFU() + top));
                    floats.add(moved);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }
        return floats.iterator();
    }

    /**
     * Records one page together with the global column and row of its top-left cell.
     */
    private static class Tile {
        private ElementGetter eg;
        private int column;
        private int row;

        private Tile(ElementGetter eg, int column, int row) {
            this.eg = eg;
            this.column = column;
            this.row = row;
        }
    }
}
