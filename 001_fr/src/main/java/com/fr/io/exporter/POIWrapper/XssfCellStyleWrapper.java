/*
 * Forwards every POICellStyleAction call unchanged to a POI CellStyle used for xlsx export.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;

/**
 * xlsx单元格样式的包装
 */
public class XssfCellStyleWrapper implements POICellStyleAction {

    /**
     * Every setter changes this one POI style object.
     */
    private CellStyle style;

    public XssfCellStyleWrapper(CellStyle style) {
        this.style = style;
    }

    public void setDataFormat(short format) {
        style.setDataFormat(format);
    }

    /**
     * The font wrapper must hold a POI Font, which XssfFontWrapper does; an HSSFFont from the
     * third-party package fails the cast.
     */
    public void setFont(POIFontAction font) {
        style.setFont((Font) font.getFont());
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
