/*
 * Runs a poly work sheet through the inherited block-sequence machinery for BI analysis only. The
 * two inherited entry points throw. execute4BI installs a BIAnalyReportExecutor as the current
 * executor, runs the shared _execute step and returns that executor's result cast to
 * BIAnalyReport.
 */
package com.fr.bi.report.core.cal;

import com.fr.bi.report.BIAnalyReport;
import com.fr.bi.report.core.cal.blockcalculator.BIAnalyReportExecutor;
import com.fr.report.core.cal.block.BlockSequenceExecuter;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.poly.PagePolySheet;
import com.fr.report.poly.PolyWorkSheet;

import java.util.Map;

/**
 * 
 * 表格执行类
 * 
 *
 */
public class BIBlockSequenceExecutor extends BlockSequenceExecuter {

    public BIBlockSequenceExecutor(PolyWorkSheet tplReport, Map parameterMap) {
        super(tplReport, parameterMap);
    }
    
    /**
     * 不可调用
     */
    public PagePolySheet execute() {
        throw new UnsupportedOperationException("Not supported.");
    }

    /**
     * 不可调用
     */
    public AnalyPolySheet execute4Analysis() {
        throw new UnsupportedOperationException("Not supported.");
    };

    /**
     * 专为BI分析计算服务
     */
    public BIAnalyReport execute4BI() {
        // With no template sheet nothing is executed and the caller gets null.
        if (this.tplReport == null) {
            return null;
        }

        // A new executor is built on every call from the current template and parameter map, so no
        // result carries over between calls.
        this.current_ee = new BIAnalyReportExecutor(this.tplReport,
                this.parameterMap);
        this._execute();

        // The finally block clears current_ee even when result() or the cast throws, so no
        // executor from a finished call stays installed.
        try {
            return (BIAnalyReport) this.current_ee.result();
        } finally {
            this.current_ee = null;
        }
    }

}
