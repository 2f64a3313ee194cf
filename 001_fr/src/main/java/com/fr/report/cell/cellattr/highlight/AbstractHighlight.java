/*
 * Holds the name and condition shared by every highlight kind and decides whether that condition
 * holds for a cell. eval puts the cell's current value into the calculator through a temporary
 * name space, so the condition can refer to it, and then takes it out again. The XML hooks are
 * called once per child node and handle only the Name and Condition tags.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseUtils;
import com.fr.base.Formula;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import java.io.Serializable;

/**
 * 条件属性的公共部分: 名字和条件. 条件用格子的当前值计算.
 */
public abstract class AbstractHighlight implements Highlight, Serializable {
    private String name;
    private Condition condition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * 没有条件时不成立. 格子的值是公式时用公式的结果.
     */
    public boolean eval(CellElement currentCellElement, Calculator calculator) {
        // With no condition the highlight never applies, and the calculator is not touched.
        if (condition == null) {
            return false;
        }
        Object value = currentCellElement.getValue();
        // For a formula cell the condition sees the computed result, not the Formula object.
        if (value instanceof Formula) {
            value = ((Formula) value).getResultForCurrentValue();
        }
        NameSpace ns = new CurrentValueNameSpace(value);
        // The name space is pushed only for this one evaluation; the finally block takes it off
        // even when the condition throws, so it does not stay on the calculator and change later
        // evaluations.
        calculator.pushNameSpace(ns);
        try {
            return condition.eval(value, calculator);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        if (condition != null) {
            // Only the condition can refer to other cells here, so analysis is passed on to it
            // when one is set.
            condition.analyzeCorrelative(calculator, exTool, currentCr);
        }
    }

    public void readXML(XMLableReader reader) {
        // Each call sees one child node; a tag other than Name or Condition is ignored, leaving
        // that field unchanged.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Name".equals(tagName)) {
                this.name = reader.getElementValue();
            } else if ("Condition".equals(tagName)) {
                this.condition = DataCoreXmlUtils.readCondition(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Null fields are not written, so on reading they stay null.
        if (name != null) {
            writer.startTAG("Name").textNode(name).end();
        }
        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractHighlight cloned = (AbstractHighlight) super.clone();
        if (condition != null) {
            // The condition is deep-copied so edits to the clone's condition leave the original
            // alone; name is a String and can be shared.
            cloned.condition = (Condition) BaseUtils.cloneObject(condition);
        }
        return cloned;
    }

    /**
     * Compares only name and condition; action state in subclasses counts only if they override
     * this.
     */
    public boolean equals(Object o) {
        return o instanceof AbstractHighlight
                && ComparatorUtils.equals(name, ((AbstractHighlight) o).name)
                && ComparatorUtils.equals(condition, ((AbstractHighlight) o).condition);
    }
}
