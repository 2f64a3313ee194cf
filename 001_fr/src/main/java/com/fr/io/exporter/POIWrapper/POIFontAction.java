/*
 * Declares font setters over a POI font that an implementation may receive after construction.
 */
package com.fr.io.exporter.POIWrapper;

/**
 * Excel字体的操作. 包装的字体可以后设(setFont)
 */
public interface POIFontAction {

    /**
     * 包装的POI字体, 还没有设时为null
     */
    public Object getFont();

    /**
     * Replaces the wrapped font; the property setters then act on the new font.
     */
    public void setFont(Object font);

    public void setFontHeight(short height);

    public void setFontHeightInPoints(short height);

    public void setFontName(String name);

    public void setBoldweight(short boldweight);

    public void setItalic(boolean italic);

    public void setStrikeout(boolean strikeout);

    public void setUnderline(byte underline);

    public void setTypeOffset(short offset);

    public void setCharSet(byte charset);
}
