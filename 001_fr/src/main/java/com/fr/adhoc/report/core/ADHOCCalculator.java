/*
 * Builds the formula text of an added column from JSON settings. parseCalculator picks a concrete
 * subclass from the numeric "type" code and lets it read the rest of the JSON. parseFormula turns
 * each stored column name into a cell reference at the requested row and passes those to the
 * subclass's parse2FormulaContent. Subclasses use getOperator, getNumber and getType to assemble
 * the expression, so all share the type, column list and constant read here.
 */
package com.fr.adhoc.report.core;

import com.fr.base.Formula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.stable.ColumnRow;

import java.util.Map;

public abstract class ADHOCCalculator implements JSONTransform {
    private int type;
    private String[] colNames;
    private boolean isUseNumber;
    private String numberString;

    public ADHOCCalculator() {
    }

    /**
     * Maps type codes to subclasses: 0 and 2 to normal, 1, 3 and 9 to exchange, 4 to 8 to
     * select-function, 10 to percent-growth, 11 to 13 to function; unknown codes fall back to
     * normal.
     */
    public static ADHOCCalculator parseCalculator(JSONObject jo) throws Exception {
        int type = jo.getInt("type");
        Object acc = null;
        switch(type) {
        case 0:
        case 2:
            acc = new ADHOCNormalCalculator();
            break;
        case 1:
        case 3:
        case 9:
            acc = new ADHOCExchangeCalculator();
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            acc = new ADHOCSelectFunctionCalculator();
            break;
        case 10:
            acc = new ADHOCPercentGrowthCalculator();
            break;
        case 11:
        case 12:
        case 13:
            acc = new ADHOCFunctionCalculator();
            break;
        default:
            acc = new ADHOCNormalCalculator();
        }

        ((ADHOCCalculator)acc).parseJSON(jo);
        return (ADHOCCalculator)acc;
    }

    protected boolean isUserNumber() {
        return this.isUseNumber;
    }

    protected String getNumber() {
        return this.numberString;
    }

    protected int getType() {
        return this.type;
    }

    /**
     * Keeps the order of "colnames", which becomes the order of the cell references passed to
     * parse2FormulaContent.
     */
    public void parseJSON(JSONObject jo) throws Exception {
        this.type = jo.getInt("type");
        JSONArray ja = jo.getJSONArray("colnames");
        this.colNames = new String[ja.length()];

        for(int i = 0; i < ja.length(); ++i) {
            this.colNames[i] = ja.getString(i);
        }

        this.isUseNumber = jo.getBoolean("isUseNumber");
        this.numberString = jo.getString("number");
    }

    public JSONObject createJSON() throws Exception {
        JSONArray ja = new JSONArray();

        for(int i = 0; i < this.colNames.length; ++i) {
            ja.put(this.colNames[i]);
        }

        return (new JSONObject()).put("type", this.type).put("colnames", ja).put("isUseNumber", this.isUseNumber).put("number", this.numberString);
    }

    /**
     * The map must hold an Integer column index for every stored name; each reference names that
     * column at the given row.
     */
    public Formula parseFormula(Map map, int row) {
        String[] cols = new String[this.colNames.length];

        for(int i = 0; i < this.colNames.length; ++i) {
            cols[i] = ColumnRow.valueOf(((Integer)map.get(this.colNames[i])).intValue(), row).toString();
        }

        return new Formula(this.parse2FormulaContent(cols));
    }

    protected abstract String parse2FormulaContent(String[] columns);

    /**
     * Type 8 returns an unclosed nested call prefix; ADHOCSelectFunctionCalculator appends one
     * extra ")" after the argument for that type.
     */
    protected String getOperator() {
        switch(this.type) {
        case 0:
            return "+";
        case 1:
            return "-";
        case 2:
            return "*";
        case 3:
        case 9:
        case 10:
            return "/";
        case 4:
            return "POWER";
        case 5:
            return "ABS";
        case 6:
            return "ROUND";
        case 7:
            return "ROUNDDOWN";
        case 8:
            return "SQRT(ABS";
        case 11:
            return "AVERAGE";
        case 12:
            return "MAX";
        case 13:
            return "MIN";
        default:
            return "+";
        }
    }
}
