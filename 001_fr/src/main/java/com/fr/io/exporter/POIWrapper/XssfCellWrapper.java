/*
 * Passes cell type, value and formula calls straight to one xlsx POI Cell.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Cell;

/**
 * xlsx单元格的包装
 */
public class XssfCellWrapper implements POICellAction {

    private Cell cell;

    public XssfCellWrapper(Cell cell) {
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
