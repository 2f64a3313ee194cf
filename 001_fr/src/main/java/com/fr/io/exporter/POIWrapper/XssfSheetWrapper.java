/*
 * Forwards vertical centering, margins and manual row and column breaks to an xlsx Sheet.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * xlsx工作表的包装
 */
public class XssfSheetWrapper implements POISheetAction {

    /**
     * Every setter acts on this one sheet.
     */
    private Sheet sheet;

    public XssfSheetWrapper(Sheet sheet) {
        this.sheet = sheet;
    }

    public void setVerticallyCenter(boolean value) {
        sheet.setVerticallyCenter(value);
    }

    public void setMargin(short margin, double size) {
        sheet.setMargin(margin, size);
    }

    public void setColumnBreak(short column) {
        sheet.setColumnBreak(column);
    }

    public void setRowBreak(int row) {
        sheet.setRowBreak(row);
    }
}
