/*
 * Declares the style setters shared by the xls and xlsx cell style wrappers.
 */
package com.fr.io.exporter.POIWrapper;

/**
 * Excel单元格样式的操作
 */
public interface POICellStyleAction {

    public void setDataFormat(short format);

    /**
     * Each implementation casts the wrapped font to its own POI type, so the font wrapper must
     * come from the same format.
     */
    public void setFont(POIFontAction font);

    public void setBorderTop(short border);

    public void setBorderLeft(short border);

    public void setBorderBottom(short border);

    public void setBorderRight(short border);

    public void setWrapText(boolean wrapped);

    public void setRotation(short rotation);

    public void setAlignment(short align);

    public void setVerticalAlignment(short align);
}
