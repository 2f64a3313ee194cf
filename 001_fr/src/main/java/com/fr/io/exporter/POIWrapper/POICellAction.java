/*
 * Declares the cell operations that the xls and xlsx cell wrappers both forward to POI.
 */
package com.fr.io.exporter.POIWrapper;

/**
 * Excel单元格的操作
 */
public interface POICellAction {

    /**
     * 单元格类型: 0数字, 1字符串, 2公式
     */
    public void setCellType(int type);

    public void setCellValue(String value);

    public void setCellValue(double value);

    /**
     * Sets a cell formula; getCellFormula reads it back.
     */
    public void setCellFormula(String formula);

    public String getCellFormula();
}
