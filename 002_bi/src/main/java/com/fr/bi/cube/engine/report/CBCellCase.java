/*
 * Builds a cell case from a column-major grid of cells by adding every non-null cell.
 */
package com.fr.bi.cube.engine.report;

import com.fr.report.cellcase.DefaultCellCase;

/**
 * 由分组表、明细表算出的单元格组成的格子
 */
public class CBCellCase extends DefaultCellCase {
    private static final long serialVersionUID = 4796016937913574981L;

    /**
     * @param cells 按[列][行]放置的单元格，跨行跨列的单元格只在左上角出现，空位为null
     */
    public CBCellCase(CBCell[][] cells) {
        // A null grid gives an empty case and a null column is skipped, so sparse or ragged grids
        // are accepted.
        for (int column = 0; cells != null && column < cells.length; column++) {
            for (int row = 0; cells[column] != null && row < cells[column].length; row++) {
                if (cells[column][row] != null) {
                    add(cells[column][row], true);
                }
            }
        }
    }
}
