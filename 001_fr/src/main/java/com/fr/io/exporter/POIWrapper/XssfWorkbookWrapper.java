/*
 * Exposes a POI Workbook through POIWorkbookAction for the xlsx export path.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * xlsx工作簿(Workbook)的包装
 */
public class XssfWorkbookWrapper implements POIWorkbookAction {

    private Workbook workbook;

    public XssfWorkbookWrapper(Workbook workbook) {
        this.workbook = workbook;
    }

    /**
     * Callers that need the concrete workbook, such as PageExcel2007Exporter, cast this return
     * value.
     */
    public Object getWorkbook() {
        return workbook;
    }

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
     * Returns the new raw POI Font; callers can wrap it with XssfFontWrapper.setFont.
     */
    public Object createFont() {
        return workbook.createFont();
    }

    public int addPicture(byte[] data, int format) {
        return workbook.addPicture(data, format);
    }

    /**
     * Builds a new wrapper on every call, around the workbook's existing font.
     */
    public POIFontAction getFontAt(short index) {
        return new XssfFontWrapper(workbook.getFontAt(index));
    }
}
