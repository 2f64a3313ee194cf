/*
 * Checks a formula: verify clones this verifier, evaluates the formula without a leading "=", and
 * marks the clone passed or failed. On failure it evaluates a message that starts with "=" and
 * records the cells the formula refers to. __mod_column_row rewrites both formula texts after
 * template rows or columns move, and readXML and writeXML keep formula and message as child text
 * nodes.
 */
package com.fr.report.write;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.Verifier;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 公式校验: 校验公式为假时不通过, 显示校验信息(可以是以 = 开头的公式).
 */
public class ValueVerifier extends AbstractVerifier {
    private String formula;

    public ValueVerifier() {
    }

    public ValueVerifier(String formula, String message) {
        this.formula = formula;
        this.message = message;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * 计算校验公式, 返回校验结果: 公式为假(结果是数组时有一个为假)时类型为 TYPE_ERROR,
     * 带算好的信息以及公式引用的格子.
     */
    public Verifier verify(Calculator calculator) {
        ValueVerifier result;
        try {
            // The result is a copy, so the configured verifier keeps no state between checks; a
            // failed clone becomes a RuntimeException.
            result = (ValueVerifier) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // A null or blank formula passes without evaluating anything.
        if (StringUtils.isBlank(formula)) {
            result.type = TYPE_PASS;
            return result;
        }
        try {
            Object value = calculator.evalValue(formula.startsWith("=") ? formula.substring(1) : formula);
            result.type = isTrue(value) ? TYPE_PASS : TYPE_ERROR;
            if (result.type == TYPE_ERROR) {
                // Only a message starting with "=" is evaluated; any other message is shown as
                // written.
                if (message != null && message.startsWith("=")) {
                    result.message = Utils.objectToString(calculator.evalValue(message.substring(1)));
                }
                ColumnRow[] related = CalculatorUtils.relatedColumnRowArray(formula.startsWith("=") ? formula.substring(1) : formula);
                String[] crs = new String[related.length];
                for (int i = 0; i < related.length; i++) {
                    crs[i] = related[i].toString();
                }
                result.columnRows = crs;
            }
        } catch (Exception e) {
            // An evaluation error is logged and the check fails, so a formula that cannot be
            // evaluated never passes.
            FRContext.getLogger().error(e.getMessage(), e);
            result.type = TYPE_ERROR;
        }
        return result;
    }

    /**
     * An array is true only when each element is true, so an empty array passes. A Boolean counts
     * as itself; anything else is true only when its string form reads as true in any case, so
     * "TRUE" passes and 1 fails.
     */
    private static boolean isTrue(Object value) {
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (!isTrue(array.elementAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.valueOf(Utils.objectToString(value)).booleanValue();
    }

    public void __mod_column_row(MOD_COLUMN_ROW mod) {
        if (formula != null) {
            formula = mod.mod_fm_statement(formula);
        }
        // The message is rewritten only when it is a formula; the "=" is stripped before and put
        // back after.
        if (message != null && message.startsWith("=")) {
            message = "=" + mod.mod_fm_statement(message.substring(1));
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Formula".equals(tagName)) {
                formula = reader.getElementValue();
            } else if ("Message".equals(tagName)) {
                message = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formula != null) {
            writer.startTAG("Formula").textNode(formula).end();
        }
        if (message != null) {
            writer.startTAG("Message").textNode(message).end();
        }
    }

    public boolean equals(Object o) {
        return o instanceof ValueVerifier && ComparatorUtils.equals(formula, ((ValueVerifier) o).formula)
                && ComparatorUtils.equals(message, ((ValueVerifier) o).message);
    }
}
