/*
 * A constant table of common paper names, each paired with its PaperSize constant as a two-element
 * Object row; the class cannot be instantiated.
 */
package com.fr.report.stable;

import com.fr.base.PaperSize;

/**
 * 报表常量.
 */
public final class ReportConstants {
    /**
     * 常用纸张: {名字, 纸张大小}.
     */
    public static final Object[][] PaperSizeNameSizeArray = {
            {"Letter", PaperSize.PAPERSIZE_LETTER},
            {"Legal", PaperSize.PAPERSIZE_LEGAL},
            {"Tabloid", PaperSize.PAPERSIZE_TABLOID},
            {"Ledger", PaperSize.PAPERSIZE_LEDGER},
            {"Half Letter", PaperSize.PAPERSIZE_HALFLETTER},
            {"Note", PaperSize.PAPERSIZE_NOTE},
            {"A3", PaperSize.PAPERSIZE_A3},
            {"A4", PaperSize.PAPERSIZE_A4},
            {"A5", PaperSize.PAPERSIZE_A5},
            {"A6", PaperSize.PAPERSIZE_A6},
            {"B4", PaperSize.PAPERSIZE_B4},
            {"B5", PaperSize.PAPERSIZE_B5}
    };

    /**
     * Private, so the class is used only through its static members.
     */
    private ReportConstants() {
    }
}
