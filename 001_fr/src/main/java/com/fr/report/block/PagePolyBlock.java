/*
 * Paged-preview cell block whose default-cell factory returns a new DefaultPageCellElement each
 * time a cell is needed.
 */
package com.fr.report.block;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.poly.ClippedPolyPage;
import com.fr.report.poly.ResultECBlock;

/**
 * 分页预览结果中的单元格块.
 */
public class PagePolyBlock extends ResultECBlock implements ClippedPolyPage {
    protected CellElement createDefaultCellElementCase() {
        return new DefaultPageCellElement();
    }
}
