/*
 * Builds a growth expression: the difference of two operands divided by the absolute value of the
 * base.
 */
package com.fr.adhoc.report.core;

public class ADHOCPercentGrowthCalculator extends ADHOCExchangeCalculator {
    public ADHOCPercentGrowthCalculator() {
    }

    /**
     * With type 10, which maps to "/", asc true, and operands "A1" and "B1", this gives
     * "(A1-B1)/ABS(B1)".
     */
    protected String parse2Formula(String name1, String name2) {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        sb.append(this.asc?name1 + "-" + name2:name2 + "-" + name1);
        sb.append(")");
        sb.append(this.getOperator());
        sb.append("ABS(");
        sb.append(this.asc?name2:name1);
        sb.append(")");
        return sb.toString();
    }
}
