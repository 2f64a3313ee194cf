/*
 * Sets the left, center and right text of an xlsx page header.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Header;

/**
 * xlsx页眉的包装
 */
public class XssfHeaderWrapper implements POIHeaderFooterAction {

    /**
     * The three setters write the text to this header unchanged.
     */
    private Header hf;

    public XssfHeaderWrapper(Header hf) {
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
