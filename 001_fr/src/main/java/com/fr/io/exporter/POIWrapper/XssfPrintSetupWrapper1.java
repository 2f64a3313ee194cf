/*
 * Forwards paper size, orientation, direction and header/footer margins to an xlsx PrintSetup.
 */
package com.fr.io.exporter.POIWrapper;

import org.apache.poi.ss.usermodel.PrintSetup;

/**
 * xlsx打印设置的包装
 */
public class XssfPrintSetupWrapper1 implements POIPrintSetupAction {

    /**
     * All five setters write straight to this print setup, with no conversion of their values.
     */
    private PrintSetup printSetup;

    public XssfPrintSetupWrapper1(PrintSetup printSetup) {
        this.printSetup = printSetup;
    }

    public void setPaperSize(short size) {
        printSetup.setPaperSize(size);
    }

    public void setLandscape(boolean landscape) {
        printSetup.setLandscape(landscape);
    }

    public void setLeftToRight(boolean leftToRight) {
        printSetup.setLeftToRight(leftToRight);
    }

    public void setHeaderMargin(double margin) {
        printSetup.setHeaderMargin(margin);
    }

    public void setFooterMargin(double margin) {
        printSetup.setFooterMargin(margin);
    }
}
