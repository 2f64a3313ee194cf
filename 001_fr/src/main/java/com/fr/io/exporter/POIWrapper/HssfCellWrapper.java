/*
 * Passes cell type, value and formula calls straight to one HSSFCell so shared export code can
 * fill xls cells.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCell;

/**
 * xls单元格的包装
 */
public class HssfCellWrapper implements POICellAction {

    private HSSFCell cell;

    public HssfCellWrapper(HSSFCell cell) {
        this.cell = cell;
    }

    /**
     * The int is passed to POI unchanged; its meanings follow POICellAction's comment.
     */
    public void setCellType(int type) {
        cell.setCellType(type);
    }

    public void setCellValue(String value) {
        cell.setCellValue(value);
    }

    public void setCellValue(double value) {
        cell.setCellValue(value);
    }

    public void setCellFormula(String formula) {
        cell.setCellFormula(formula);
    }

    public String getCellFormula() {
        return cell.getCellFormula();
    }
}
