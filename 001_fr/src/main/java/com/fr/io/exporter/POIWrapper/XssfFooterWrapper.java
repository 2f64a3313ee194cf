/*
 * Sets the left, center and right text of an xlsx page footer.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.Footer;

/**
 * xlsx页脚的包装
 */
public class XssfFooterWrapper implements POIHeaderFooterAction {

    /**
     * The three setters write the text to this footer unchanged.
     */
    private Footer hf;

    public XssfFooterWrapper(Footer hf) {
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
