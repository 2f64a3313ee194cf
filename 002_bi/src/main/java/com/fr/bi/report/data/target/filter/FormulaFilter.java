/*
 * Row filter defined by an expression of text and field blocks, reusing the block type of the
 * formula target. parseJSON reads the blocks from 'expression'. createFilterIndex passes this
 * whole filter to the target table's index from CubeQueryEngine, which evaluates it. Equality and
 * hash depend only on the block arrays, so two filters with the same blocks in the same order are
 * equal.
 */
package com.fr.bi.report.data.target.filter;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.report.data.target.cal.BIFormulaCalculateTarget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.Arrays;

/**
 * 由目标表的字段组成的公式，公式为真的行满足条件
 */
public class FormulaFilter implements TargetFilter {

    private BIFormulaCalculateTarget.Block[] expression = new BIFormulaCalculateTarget.Block[0];

    public BIFormulaCalculateTarget.Block[] getExpression() {
        return expression;
    }

    /**
     * 读取公式expression，每项为一段文字或一个字段
     */
    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        JSONArray ja = jo.optJSONArray("expression");
        // No 'expression' array gives zero blocks instead of null.
        int length = ja == null ? 0 : ja.length();
        expression = new BIFormulaCalculateTarget.Block[length];
        for (int i = 0; i < length; i++) {
            expression[i] = new BIFormulaCalculateTarget.Block();
            expression[i].parseJSON(ja.getJSONObject(i));
        }
    }

    @Override
    public GroupValueIndex createFilterIndex(BITableKey targetTable) {
        return CubeQueryEngine.getInstance().getTableIndex(targetTable).getFormulaFilterIndex(this);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(expression);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FormulaFilter && Arrays.equals(expression, ((FormulaFilter) obj).expression);
    }
}
