package com.fr.adhoc.report.core;

import com.fr.stable.StringUtils;

public class ADHOCNormalCalculator extends ADHOCCalculator {
    public ADHOCNormalCalculator() {
    }

    /**
     * Joins every column with the operator ("+" for type 0, "*" for type 2). When the number is in
     * use it is the last operand. For example, {"A1","B1"} with type 0 gives "A1+B1", or
     * "A1+B1+100" with number "100".
     */
    protected String parse2FormulaContent(String[] columns) {
        StringBuffer sb = new StringBuffer();
        String operator = this.getOperator();
        for(int i = 0; i < columns.length; ++i) {
            if(i > 0) {
                sb.append(operator);
            }
            sb.append(columns[i]);
        }

        if(this.isUserNumber() && StringUtils.isNotBlank(this.getNumber())) {
            if(sb.length() > 0) {
                sb.append(operator);
            }
            sb.append(this.getNumber());
        }

        return sb.toString();
    }
}
