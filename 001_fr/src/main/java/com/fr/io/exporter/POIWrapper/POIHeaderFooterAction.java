/*
 * Declares the three text sections of an Excel header or footer.
 */
package com.fr.io.exporter.POIWrapper;

/**
 * Excel页眉或页脚的操作
 */
public interface POIHeaderFooterAction {

    public void setLeft(String text);

    public void setCenter(String text);

    public void setRight(String text);
}
