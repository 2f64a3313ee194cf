/*
 * Represents a reference into another sheet as a sheet name paired with the atom referenced inside
 * that sheet. Evaluation hands the whole literal to the calculator's reference resolver. Text
 * output goes through an ExTool attribute when the calculator has one and the inner atom is a
 * ColumnRowRange; otherwise it falls back to the quoted-name form.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.TinyHunter;

/**
 * 跨sheet的引用: Sheet1!A1, 'Sheet 1'!A1:B3.
 */
public class SheetIntervalLiteral implements Atom {

    private String sheetName;
    private Atom sheetAtom;

    public SheetIntervalLiteral(String sheetName, Atom sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    /**
     * 在那个sheet里引用的内容
     *
     * @return 引用
     */
    public Atom getSheetAtom() {
        return sheetAtom;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveReference(this);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
    }

    public String exString(CalculatorProvider calculator) {
        Object tool = calculator.getAttribute(ExTool.TAG);
        // Both checks must pass before the casts below, so a non-range atom or a missing tool goes
        // straight to the plain text form.
        if (tool instanceof ExTool && sheetAtom instanceof ColumnRowRange) {
            String res = ((ExTool) tool).exSIL(calculator, sheetName, (ColumnRowRange) sheetAtom);
            // A null result from exSIL means the tool gave no text, so the default form is used
            // instead.
            if (res != null) {
                return res;
            }
        }
        return toString();
    }

    public String toString() {
        // The sheet name passes through IntervalUtils.quoteName before the "!" separator, and the
        // inner atom is appended through its own toString.
        return IntervalUtils.quoteName(sheetName) + "!" + sheetAtom;
    }
}
