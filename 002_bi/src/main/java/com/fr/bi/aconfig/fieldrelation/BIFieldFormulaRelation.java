/*
 * Describes a formula field. parseJson first fills the shared table key and field name through
 * parseCommon. It then turns each entry of the "expression" array into a formula block and keeps
 * the raw array, so asJsonObject can write it back as read. Column type and size fall back to
 * double and 1 when the JSON omits them. getColumnChangedHashCode mixes blocks, type and size, so
 * editing any of them is reflected in the code.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Arrays;

/**
 * 公式字段：由表中其它字段组成的公式算出的新字段
 */
public class BIFieldFormulaRelation extends BIFieldRelation {

    /**
     * Empty by default, so a relation parsed without "expression" has zero blocks rather than
     * null.
     */
    private BIFormulaCalculateTarget.Block[] expression = new BIFormulaCalculateTarget.Block[0];

    /**
     * Kept beside the parsed blocks; asJsonObject writes this array, not the blocks, so the saved
     * form is the array that was read.
     */
    private JSONArray expressionJSON = new JSONArray();

    /**
     * 值的类型，见BIDataUtils.CLASS_*
     */
    private int columnType = BIDataUtils.CLASS_DOUBLE;

    private int columnSize = 1;

    /**
     * 读取table_infor、field_name、expression([{is_target, value}])、class_type和field_size
     */
    public static BIFieldFormulaRelation parseJson(JSONObject jo) throws Exception {
        BIFieldFormulaRelation relation = new BIFieldFormulaRelation();
        relation.parseCommon(jo);
        JSONArray ja = jo.optJSONArray("expression");
        if (ja != null) {
            relation.expressionJSON = ja;
            // One block per JSON entry, in the same order, each parsing its own object.
            relation.expression = new BIFormulaCalculateTarget.Block[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                relation.expression[i] = new BIFormulaCalculateTarget.Block();
                relation.expression[i].parseJSON(ja.getJSONObject(i));
            }
        }
        relation.columnType = jo.optInt("class_type", BIDataUtils.CLASS_DOUBLE);
        relation.columnSize = jo.optInt("field_size", 1);
        return relation;
    }

    @Override
    public JSONObject asJsonObject() throws Exception {
        return asJsonCommon().put("expression", expressionJSON).put("class_type", columnType).put("field_size", columnSize);
    }

    public BIFormulaCalculateTarget.Block[] getExpression() {
        return expression;
    }

    /**
     * @return 生成cube时计算用的公式
     */
    public BIFormulaCalculateTarget.Block[] getCalculateExpress() {
        // Returns the same array as getExpression, not a copy, so changing its elements changes
        // this relation.
        return expression;
    }

    public int getColumnType() {
        return columnType;
    }

    public int getColumnSize() {
        return columnSize;
    }

    @Override
    public int getColumnChangedHashCode() {
        // Nested multiply-by-31 hash; for example, a block hash of 5, type 1 and size 1 give 31 *
        // (31 * 5 + 1) + 1 = 4837.
        return 31 * (31 * Arrays.hashCode(expression) + columnType) + columnSize;
    }
}
