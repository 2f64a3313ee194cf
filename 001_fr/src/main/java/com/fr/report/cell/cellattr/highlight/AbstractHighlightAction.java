/*
 * Default behaviour for highlight actions: no cell references to analyze, no XML state, a shallow
 * clone, and equality by runtime class alone. Subclasses with fields extend readXML, writeXML and
 * equals on top of these.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 条件属性动作的公共部分.
 */
public abstract class AbstractHighlightAction implements HighlightAction, Serializable {
    /**
     * 动作本身不引用其它格子, 有公式的子类自己分析.
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        // Two actions of the same concrete class count as equal here, so subclasses add their own
        // field checks after calling this.
        return o != null && o.getClass() == getClass();
    }
}
