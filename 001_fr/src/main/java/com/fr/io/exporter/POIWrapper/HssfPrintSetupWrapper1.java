/*
 * Forwards paper size, orientation, direction and header/footer margin settings to an
 * HSSFPrintSetup.
 */
package com.fr.io.exporter.POIWrapper;

import com.fr.third.org.apache.poi.hssf.usermodel.HSSFPrintSetup;

/**
 * xls打印设置的包装
 */
public class HssfPrintSetupWrapper1 implements POIPrintSetupAction {

    /**
     * All five setters write straight to this print setup, with no conversion of their values.
     */
    private HSSFPrintSetup printSetup;

    public HssfPrintSetupWrapper1(HSSFPrintSetup printSetup) {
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

    /**
     * The margin value is handed to POI as given; the caller supplies it in the unit POI expects.
     */
    public void setHeaderMargin(double margin) {
        printSetup.setHeaderMargin(margin);
    }

    public void setFooterMargin(double margin) {
        printSetup.setFooterMargin(margin);
    }
}
