/*
 * Resolves cell references in formulas against the current element case. getVariable handles only
 * ColumnRowRange values, takes the element case from the calculator's attributes and passes both
 * to resolveColumnRowRange. That method returns one cell for a single reference or an FArray of
 * cells for a range.
 */
package com.fr.report.core;

import com.fr.general.FArray;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;

import java.util.ArrayList;
import java.util.List;

public class SimpleColumnRowNameSpace extends AbstractNameSpace {

    public SimpleColumnRowNameSpace() {
    }

    public static Object resolveColumnRowRange(ColumnRowRange range, ElementCase currentEC) {
        // With no element case to read from, both single references and ranges resolve to null.
        if (currentEC == null) {
            return null;
        }
        ColumnRowLiteral from = range.getFrom();
        ColumnRowLiteral to = range.getTo();

        ColumnRow crFrom = from.getTargetColumnRow();
        ColumnRow crTo = to == null ? null : to.getTargetColumnRow();
        if (to == null) {
            // A single reference returns the raw CellElement, which is null for an empty position,
            // and not an array.
            return currentEC.getCellElement(crFrom.getColumn(), crFrom.getRow());
        }

        List retList = new ArrayList();
        // Corners are normalised with min/max, so a range from (2,3) to (0,1) covers columns 0–2
        // and rows 1–3, visited column by column.
        int columnFrom = Math.min(crFrom.getColumn(), crTo.getColumn());
        int columnTo = Math.max(crFrom.getColumn(), crTo.getColumn());
        int rowFrom = Math.min(crFrom.getRow(), crTo.getRow());
        int rowTo = Math.max(crFrom.getRow(), crTo.getRow());

        for (int c = columnFrom; c <= columnTo; c++) {
            for (int r = rowFrom; r <= rowTo; r++) {
                CellElement ce = currentEC.getCellElement(c, r);
                // an empty position holds no cell; a merged cell is added only once, at its top-left position
                if (ce != null && ce.getColumn() == c && ce.getRow() == r) {
                    retList.add(ce);
                }
            }
        }

        return new FArray(retList);
    }

    /* (non-Javadoc)
     * @see com.fr.stable.script.NameSpace#getVariable(java.lang.Object, com.fr.stable.script.CalculatorProvider)
     */
    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Any other kind of variable yields null.
        if (!(var instanceof ColumnRowRange)) {
            return null;
        }

        return resolveColumnRowRange((ColumnRowRange) var, (ElementCase) calculator.getAttribute(ElementCase.class));
    }

}
