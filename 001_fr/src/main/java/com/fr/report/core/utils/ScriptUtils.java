/*
 * Evaluates formulas through a Calculator and stores each result back into the formula object; a
 * UtilEvalError is logged and null is stored instead of the error being thrown. The position-aware
 * variants temporarily set the calculator's current cell, and for result formulas also its Report
 * and TableDataSource attributes. They put the previous values back in finally blocks, so a shared
 * calculator is left as it was found even when evaluation fails.
 */
package com.fr.report.core.utils;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.js.JavaScript;
import com.fr.report.cell.CellElement;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import java.util.List;

/**
 * 报表中的公式计算.
 */
public final class ScriptUtils {
    /**
     * 计算器属性的键: 本次重算中计算过的结果公式(RFRC)列表.
     */
    public static final String RES_FM_LIST = "RES_FM_LIST";

    private ScriptUtils() {
    }

    /**
     * 计算公式, 结果也存进公式. 出错时记录日志, 结果为 null.
     */
    public static Object executeNormalFormula(Calculator calculator, Formula formula) {
        Object result;
        try {
            // Only UtilEvalError is caught; any other exception propagates before setResult, so
            // the formula keeps its previous result.
            result = calculator.evalValue(formula);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            result = null;
        }
        formula.setResult(result);
        return result;
    }

    /**
     * 在指定格子的位置上计算公式.
     */
    public static Object executeNormalFormula(Calculator calculator, Formula formula, ColumnRow columnRow) {
        // The caller's position is saved so that later evaluations on the same calculator see
        // their own cell again; the restore runs even when an unchecked exception escapes.
        ColumnRow old = calculator.getCurrentColumnRow();
        calculator.setCurrentColumnRow(columnRow);
        try {
            return executeNormalFormula(calculator, formula);
        } finally {
            calculator.setCurrentColumnRow(old);
        }
    }

    /**
     * 在结果报表中计算格子里的结果公式. 公式有按结果位置改写过的内容时用改写过的内容.
     * record 为 true 时把它记入计算器属性 RES_FM_LIST 的列表.
     */
    public static void executeCellElementResultFormula(Calculator calculator, ResultFormula formula, Report report,
                                                       TableDataSource source, CellElement ce, boolean record) {
        // All three values are captured before anything changes, so the finally block writes back
        // exactly what was there, null attributes included.
        Object oldReport = calculator.getAttribute(Report.class);
        Object oldSource = calculator.getAttribute(TableDataSource.class);
        ColumnRow oldCr = calculator.getCurrentColumnRow();
        calculator.setAttribute(Report.class, report);
        // A null source keeps the calculator's current TableDataSource for this evaluation; the
        // saved value is still written back afterwards.
        if (source != null) {
            calculator.setAttribute(TableDataSource.class, source);
        }
        calculator.setCurrentColumnRow(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
        try {
            String content = formula.getTransferContent();
            Object result = StringUtils.isEmpty(content) ? calculator.evalValue(formula) : calculator.evalValue(content);
            formula.setResult(result);
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            formula.setResult(null);
        } finally {
            calculator.setCurrentColumnRow(oldCr);
            calculator.setAttribute(Report.class, oldReport);
            calculator.setAttribute(TableDataSource.class, oldSource);
        }
        // Recording happens after the attributes are restored. It is skipped silently when no list
        // is stored under RES_FM_LIST, so a caller must put the list there first to collect
        // results.
        if (record) {
            List list = (List) calculator.getAttribute(RES_FM_LIST);
            if (list != null) {
                list.add(new RFRC(formula, report, ce));
            }
        }
    }

    /**
     * 计算 JS 动作中公式参数的值(在格子位置上), 结果存进参数的公式中.
     */
    public static void dealJavaScriptFormula(JavaScript js, Calculator calculator, ColumnRow columnRow) {
        ParameterProvider[] parameters = js.getParameters();
        // Parameter values that are not formulas are left alone; each formula parameter is
        // evaluated at the same columnRow and keeps its own result.
        for (int i = 0; i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            if (value instanceof Formula) {
                executeNormalFormula(calculator, (Formula) value, columnRow);
            }
        }
    }
}
