/*
 * Atom for a reference into another report block, holding the block name and the reference inside
 * that block. Evaluation is delegated to the calculator's resolveReference. toString quotes the
 * block name when it is not a plain identifier, giving block1~A1 or 'block 1'~A1.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.TinyHunter;

/**
 * 引用另一个报表块里的格子: block1~A1, 'block 1'~A1:B3.
 */
public class BlockIntervalLiteral implements Atom {

    private String blockName;
    private Atom blockAtom;

    public BlockIntervalLiteral(String blockName, Atom blockAtom) {
        this.blockName = blockName;
        this.blockAtom = blockAtom;
    }

    public String getBlockName() {
        return blockName;
    }

    /**
     * 在那个块里引用的内容
     *
     * @return 引用
     */
    public Atom getBlockAtom() {
        return blockAtom;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveReference(this);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        // Only this node is reported to the hunter; the inner atom is not traversed, unlike in
        // ColumnRowRangeInPage.
        hunter.hunt(this);
    }

    public String exString(CalculatorProvider calculator) {
        return toString();
    }

    public String toString() {
        return IntervalUtils.quoteName(blockName) + "~" + blockAtom;
    }
}
