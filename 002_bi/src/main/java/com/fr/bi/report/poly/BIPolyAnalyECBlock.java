/*
 * Analysis cell block that joins the platform's AnalyECBlock with the BI block marker interface,
 * adding nothing else.
 */
package com.fr.bi.report.poly;

import com.fr.report.poly.AnalyECBlock;

/**
 * BI组件算出的单元格块，单元格由CBCellCase提供
 */
public class BIPolyAnalyECBlock extends AnalyECBlock implements BIAnalyPolyBlock {
    private static final long serialVersionUID = 5571360339372305436L;

    public BIPolyAnalyECBlock() {
        super();
    }
}
