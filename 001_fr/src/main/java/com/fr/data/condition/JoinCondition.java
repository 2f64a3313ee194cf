/*
 * Pairs a Condition with the connective that links it to the preceding item. The pair is saved as
 * a JoinCondition element: the join attribute holds the connective, and the nested Condition child
 * is written and read by class name through DataCoreXmlUtils. The reader calls readXML once per
 * node, so the attribute pass sets join and the child pass builds the condition.
 */
package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 条件列表中的一项: 一个条件和它与前面的条件的连接方式(0为and, 1为or).
 */
public class JoinCondition implements XMLable {
    public static final String XML_TAG = "JoinCondition";

    private int join = 0;
    private Condition condition;

    public JoinCondition() {
    }

    public JoinCondition(int join, Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * 分析条件中引用的单元格, 条件为AbstractCondition时交给条件处理.
     */
    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        if (condition instanceof AbstractCondition) {
            ((AbstractCondition) condition).analyzeCorrelative(calculator, exTool, currentCr);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing join attribute reads as 0, which prints as and.
            join = reader.getAttrAsInt("join", 0);
        }
        if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataCoreXmlUtils.readCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("join", join);
        // A null condition writes an empty element, and that element reads back with condition
        // left null.
        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }
        writer.end();
    }

    public String toString() {
        // Any join other than 0 prints as or. The padding in "or  " makes both prefixes four
        // characters wide.
        return (join == 0 ? "and " : "or  ") + (condition == null ? "" : condition.toString());
    }

    public Object clone() throws CloneNotSupportedException {
        JoinCondition cloned = (JoinCondition) super.clone();
        if (condition != null) {
            // The condition is copied deeply, so editing the clone leaves the original untouched;
            // join itself is copied by super.clone.
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
