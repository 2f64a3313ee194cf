/*
 * Sets the left, center and right text of an xls page header through the shared header/footer
 * interface.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.third.org.apache.poi.hssf.usermodel.HSSFHeader;

/**
 * xls页眉的包装
 */
public class HssfHeaderWrapper implements POIHeaderFooterAction {

    /**
     * The three setters write the text to this header unchanged.
     */
    private HSSFHeader hf;

    public HssfHeaderWrapper(HSSFHeader hf) {
        this.hf = hf;
    }

    public void setLeft(String text) {
        hf.setLeft(text);
    }

    public void setCenter(String text) {
        hf.setCenter(text);
    }

    public void setRight(String text) {
        hf.setRight(text);
    }
}
