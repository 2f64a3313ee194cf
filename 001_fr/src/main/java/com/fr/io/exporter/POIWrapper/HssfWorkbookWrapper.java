/*
 * Exposes an HSSFWorkbook through POIWorkbookAction, which lets shared export code read sheets,
 * create fonts and add pictures without naming the xls classes.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.third.org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * xls工作簿(HSSFWorkbook)的包装
 */
public class HssfWorkbookWrapper implements POIWorkbookAction {

    private HSSFWorkbook workbook;

    public HssfWorkbookWrapper(HSSFWorkbook workbook) {
        this.workbook = workbook;
    }

    /**
     * Callers that need the concrete HSSFWorkbook cast this return value.
     */
    public Object getWorkbook() {
        return workbook;
    }

    /**
     * Returns the raw POI sheet as Object, so the caller casts it.
     */
    public Object getSheet(String name) {
        return workbook.getSheet(name);
    }

    public int getNumberOfSheets() {
        return workbook.getNumberOfSheets();
    }

    public void setSheetName(int index, String name) {
        workbook.setSheetName(index, name);
    }

    /**
     * Returns the new raw HSSFFont; callers can wrap it with HssfFontWrapper.setFont.
     */
    public Object createFont() {
        return workbook.createFont();
    }

    public int addPicture(byte[] data, int format) {
        return workbook.addPicture(data, format);
    }

    /**
     * Builds a new wrapper on every call, so two calls return different wrapper objects around the
     * same workbook font.
     */
    public POIFontAction getFontAt(short index) {
        return new HssfFontWrapper(workbook.getFontAt(index));
    }
}
