/*
 * Atom that wraps a cell reference written with a $$ prefix; eval hands the whole wrapper to the
 * calculator's resolveReference. exString renders just the inner reference without the prefix,
 * while toString puts $$ back.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.TinyHunter;

/**
 * 只取当前页里的格子的引用: $$A1, $$A1:A9. 分页后由页面的命名空间解析.
 */
public class ColumnRowRangeInPage implements Atom {

    private Atom atom;

    public ColumnRowRangeInPage(Atom atom) {
        this.atom = atom;
    }

    /**
     * 引用的格子
     *
     * @return 引用
     */
    public Atom getAtom() {
        return atom;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveReference(this);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        // The wrapper is visited before the wrapped reference.
        atom.traversal4Tiny(hunter);
    }

    public String exString(CalculatorProvider calculator) {
        return atom.exString(calculator);
    }

    public String toString() {
        return "$$" + atom;
    }
}
