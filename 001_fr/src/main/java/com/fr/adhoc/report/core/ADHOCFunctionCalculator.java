package com.fr.adhoc.report.core;

import com.fr.stable.StringUtils;

public class ADHOCFunctionCalculator extends ADHOCCalculator {
    public ADHOCFunctionCalculator() {
    }

    /**
     * The function name from the operator, then the arguments in brackets. For example, type 12
     * with {"A1","B1"} gives "MAX(A1,B1)".
     */
    protected String parse2FormulaContent(String[] columns) {
        return this.getOperator() + "(" + this.createFunctionContent(columns) + ")";
    }

    /**
     * All columns separated by commas. When the number is in use it is the last argument.
     */
    protected String createFunctionContent(String[] columns) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < columns.length; ++i) {
            if(i > 0) {
                sb.append(",");
            }
            sb.append(columns[i]);
        }

        if(this.isUserNumber() && StringUtils.isNotBlank(this.getNumber())) {
            if(sb.length() > 0) {
                sb.append(",");
            }
            sb.append(this.getNumber());
        }

        return sb.toString();
    }
}
