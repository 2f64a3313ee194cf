/*
 * Sets the left, center and right text of an xls page footer through the shared header/footer
 * interface.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.third.org.apache.poi.hssf.usermodel.HSSFFooter;

/**
 * xls页脚的包装
 */
public class HssfFooterWrapper implements POIHeaderFooterAction {

    /**
     * The three setters write the text to this footer unchanged.
     */
    private HSSFFooter hf;

    public HssfFooterWrapper(HSSFFooter hf) {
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
