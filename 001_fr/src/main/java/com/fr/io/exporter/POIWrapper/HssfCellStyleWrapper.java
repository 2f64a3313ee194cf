/*
 * Forwards every POICellStyleAction call, with its value unchanged, to a single HSSFCellStyle, so
 * style-writing code can target xls through the shared interface.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.third.org.apache.poi.hssf.usermodel.HSSFCellStyle;
import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFont;

/**
 * xls单元格样式的包装
 */
public class HssfCellStyleWrapper implements POICellStyleAction {

    /**
     * Every setter changes this one POI style object.
     */
    private HSSFCellStyle style;

    public HssfCellStyleWrapper(HSSFCellStyle style) {
        this.style = style;
    }

    public void setDataFormat(short format) {
        style.setDataFormat(format);
    }

    /**
     * The font wrapper must hold an HSSFFont; an xlsx font makes the cast throw
     * ClassCastException, so xls and xlsx wrappers must not be mixed.
     */
    public void setFont(POIFontAction font) {
        style.setFont((HSSFFont) font.getFont());
    }

    public void setBorderTop(short border) {
        style.setBorderTop(border);
    }

    public void setBorderLeft(short border) {
        style.setBorderLeft(border);
    }

    public void setBorderBottom(short border) {
        style.setBorderBottom(border);
    }

    public void setBorderRight(short border) {
        style.setBorderRight(border);
    }

    public void setWrapText(boolean wrapped) {
        style.setWrapText(wrapped);
    }

    public void setRotation(short rotation) {
        style.setRotation(rotation);
    }

    public void setAlignment(short align) {
        style.setAlignment(align);
    }

    public void setVerticalAlignment(short align) {
        style.setVerticalAlignment(align);
    }
}
