/*
 * Resolves formula variables that name cell ranges or dataset function calls into values.
 * getVariable picks a path by the variable's type. A bare range is read from the report stored on
 * the calculator. A sheet-qualified range is read from the book's report with that name. A dataset
 * function call goes through the sheet's SE. Range reads pass each existing cell's value through
 * the subclass hook dealWithValue before packing the results into one value.
 */
package com.fr.report.core.namespace;

import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.ExecutedReportNameSpaceUtils;
import com.fr.report.core.cal.SE;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Performed script variable resolution
 */
public abstract class CellValueNameSpace extends AbstractNameSpace {

    /**
     * Get the value of the variable
     * @param var the variable to resolve
     * @param calculator the calculator providing the current report
     * @return the variable's value
     */
    @Override
    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (var instanceof ColumnRowRange) {
            return getColumnRowRangeValue((Report) calculator.getAttribute(Report.class),
                    (ColumnRowRange) var, calculator);
        } else if (var instanceof SheetIntervalLiteral) {
            SheetIntervalLiteral sil = (SheetIntervalLiteral) var;
            // Only a range atom inside a sheet-qualified literal is handled; any other atom falls
            // through to the final null.
            if (sil.getSheetAtom() instanceof ColumnRowRange) {
                //描述这是从不同表里取得区间.
                Report report = (Report) calculator.getAttribute(Report.class);
                if (report != null) {
                    FineBook book = report.getBook();
                    int len = book.getReportCount();
                    // Names are compared with case-sensitive equals in book order, so the first
                    // matching report wins; with no match the method returns null.
                    for (int i = 0; i < len; i++) {
                        if (book.getReportName(i).equals(sil.getSheetName())) {
                            return getColumnRowRangeValue(book.getReport(i), (ColumnRowRange) sil.getSheetAtom(),
                                    calculator);
                        }
                    }
                }
            }
        } else if (var instanceof DatasetFunctionCall) {
            Report report = (Report) calculator.getAttribute(Report.class);
            // Dataset calls resolve only on a CalculatableResWorkSheet that has an SE; any other
            // case returns null.
            if (report != null && report instanceof CalculatableResWorkSheet) {
                SE se = ((CalculatableResWorkSheet) report).getSE();
                if (se != null) {
                    SE.SEDataSetFunction us_function = se.new SEDataSetFunction();
                    return us_function.resolveDatasetFunction((DatasetFunctionCall) var);
                }
            }
        }
        return null;
    }

    /**
     * Shapes the result by cell count: none gives Primitive.NULL, one gives that cell's processed
     * value, and two or more give an FArray in intersect's iteration order.
     */
    private Object getColumnRowRangeValue(Report report, ColumnRowRange fetchVar, CalculatorProvider calculator) {
        if (report == null || fetchVar == null) {
            return null;
        }
        int[] array = ExecutedReportNameSpaceUtils.dealWithColumnRowRange(fetchVar);
        // A first element of Integer.MAX_VALUE means no usable area, so plain null is returned
        // rather than Primitive.NULL.
        if (array[0] == Integer.MAX_VALUE) {
            return null;
        }
        // The report must be an ECReport here, or the cast throws ClassCastException.
        Iterator it = ((ECReport) report).intersect(array[0], array[1], array[2], array[3]);
        List v_list = new ArrayList();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            // Cells whose isExist() is false count toward neither the size checks nor the array.
            if (!ce.isExist()) {
                continue;
            }
            Object value = ce.getValue();
            v_list.add(dealWithValue(calculator, report, ce, value));
        }
        Object res;
        if (v_list.size() == 0) {
            res = Primitive.NULL;
        } else if (v_list.size() == 1) {
            res = v_list.get(0);
        } else {
            res = new FArray(v_list);
        }
        // Only the one-cell case can be null here, when dealWithValue returns null; it becomes
        // Primitive.NULL, so a readable range never yields the plain null getVariable returns for
        // unresolved input.
        return res == null ? Primitive.NULL : res;

    }

    /**
     * Receives the source report and cell as well as the raw value, so the conversion can depend
     * on where the value came from.
     */
    protected abstract Object dealWithValue(CalculatorProvider calculator, Report report, CellElement ce, Object value);

}
