/*
 * Forwards vertical centering, margins and manual page breaks to an HSSFSheet.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.third.org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * xls工作表的包装
 */
public class HssfSheetWrapper implements POISheetAction {

    private HSSFSheet sheet;

    public HssfSheetWrapper(HSSFSheet sheet) {
        this.sheet = sheet;
    }

    public void setVerticallyCenter(boolean value) {
        sheet.setVerticallyCenter(value);
    }

    public void setMargin(short margin, double size) {
        sheet.setMargin(margin, size);
    }

    /**
     * Adds a manual page break after the given column; the row break below does the same for a
     * row.
     */
    public void setColumnBreak(short column) {
        sheet.setColumnBreak(column);
    }

    public void setRowBreak(int row) {
        sheet.setRowBreak(row);
    }
}
