/*
 * Holds a result formula together with its report and cell, all set once in the constructor and
 * read through getters; ScriptUtils creates one for each recorded evaluation and appends it to the
 * calculator's RES_FM_LIST list.
 */
package com.fr.report.core.utils;

import com.fr.base.ResultFormula;
import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;

/**
 * 计算过的结果公式, 连同它所在的报表和格子.
 */
public class RFRC {
    private ResultFormula formula;
    private Report currentReport;
    private CellElement ce;

    public RFRC(ResultFormula formula, Report currentReport, CellElement ce) {
        this.formula = formula;
        this.currentReport = currentReport;
        this.ce = ce;
    }

    public ResultFormula getFormula() {
        return formula;
    }

    public Report getCurrentReport() {
        return currentReport;
    }

    public CellElement getCe() {
        return ce;
    }
}
