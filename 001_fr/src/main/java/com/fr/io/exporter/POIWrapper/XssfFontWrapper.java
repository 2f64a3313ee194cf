/*
 * Forwards font property setters to a POI Font for xlsx, which can be supplied at construction or
 * later.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Font;

/**
 * xlsx字体的包装. 字体可以在建立后再设
 */
public class XssfFontWrapper implements POIFontAction {

    private Font font;

    /**
     * Leaves the font null; setFont must be called before any property setter.
     */
    public XssfFontWrapper() {
    }

    public XssfFontWrapper(Font font) {
        this.font = font;
    }

    public Object getFont() {
        return font;
    }

    /**
     * The object must be a POI Font, or the cast throws ClassCastException.
     */
    public void setFont(Object font) {
        this.font = (Font) font;
    }

    public void setFontHeight(short height) {
        font.setFontHeight(height);
    }

    public void setFontHeightInPoints(short height) {
        font.setFontHeightInPoints(height);
    }

    public void setFontName(String name) {
        font.setFontName(name);
    }

    public void setBoldweight(short boldweight) {
        font.setBoldweight(boldweight);
    }

    public void setItalic(boolean italic) {
        font.setItalic(italic);
    }

    public void setStrikeout(boolean strikeout) {
        font.setStrikeout(strikeout);
    }

    public void setUnderline(byte underline) {
        font.setUnderline(underline);
    }

    public void setTypeOffset(short offset) {
        font.setTypeOffset(offset);
    }

    public void setCharSet(byte charset) {
        font.setCharSet(charset);
    }
}
