/*
 * Parse-tree atom for a cell-like name with a lowercase letter, such as a1, that keeps both the
 * raw name and its parsed cell range. Evaluation hands the whole node to the calculator's
 * resolveReference, which picks the reading. exString renders only the range, while toString
 * returns the name as written.
 */
package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.TinyHunter;

/**
 * 含小写字母又像单元格的名字(比如a1, ds1): 可能是单元格, 也可能是别的名字.
 * 计算时先把它本身交给命名空间, 再当单元格引用, 最后当名字解析.
 */
public class Ambiguity implements Atom {

    private String name;
    private ColumnRowRange range;

    public Ambiguity(String name, ColumnRowRange range) {
        this.name = name;
        this.range = range;
    }

    public String getName() {
        return name;
    }

    /**
     * 当作单元格时的引用
     *
     * @return 引用
     */
    public ColumnRowRange getColumnRowRange() {
        return range;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveReference(this);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        // The hunter sees this node first and then the nodes inside the cell reading, so a
        // traversal covers both readings.
        range.traversal4Tiny(hunter);
    }

    public String exString(CalculatorProvider calculator) {
        return range.exString(calculator);
    }

    public String toString() {
        return name;
    }
}
