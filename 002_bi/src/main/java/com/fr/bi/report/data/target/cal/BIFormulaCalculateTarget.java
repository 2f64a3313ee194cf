/*
 * Formula target whose expression is an ordered array of blocks, each being either literal text or
 * a reference to another target by name. parseJSON fills the array from the JSON 'expression'
 * array. createSumaryKey hands the name and the blocks to BICalculatorTargetKey.
 * createCalculateUseTarget resolves each target block against a supplied target array through
 * IndexUtils.findByName. Block equality and hashing use both the text and the target flag, so
 * block arrays can be compared by value.
 */
package com.fr.bi.report.data.target.cal;

import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.cal.BICalculatorTargetKey;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 公式指标：由文字和其它指标组成的公式
 */
public class BIFormulaCalculateTarget extends BICalculateTarget {

    /**
     * Starts as an empty array so the key and lookup methods work before parseJSON has run.
     */
    private Block[] expression = new Block[0];

    /**
     * 读取公式expression，每项为一段文字或一个指标名
     */
    @Override
    public void parseJSON(JSONObject jo, long userId) throws Exception {
        super.parseJSON(jo, userId);
        JSONArray ja = jo.optJSONArray("expression");
        // A missing 'expression' array gives an empty expression, not null.
        int length = ja == null ? 0 : ja.length();
        expression = new Block[length];
        for (int i = 0; i < length; i++) {
            expression[i] = new Block();
            expression[i].parseJSON(ja.getJSONObject(i));
        }
    }

    @Override
    public BITargetKey createSumaryKey() {
        return new BICalculatorTargetKey(getName(), expression);
    }

    @Override
    public List<BISumaryTarget> createCalculateUseTarget(BISumaryTarget[] targets) {
        List<BISumaryTarget> list = new ArrayList<BISumaryTarget>();
        for (Block block : expression) {
            if (block.isTarget()) {
                // One entry per target block, in expression order, and duplicates are kept; per
                // the declaring contract, a name not found adds null.
                list.add(IndexUtils.findByName(block.getValue(), targets));
            }
        }
        return list;
    }

    /**
     * 公式中的一段：文字或指标(字段)名
     */
    public static class Block {

        private boolean target;

        private String value;

        /**
         * 读取is_target和value
         */
        public void parseJSON(JSONObject jo) throws Exception {
            // Absent keys default to literal text with an empty value.
            target = jo.optBoolean("is_target", false);
            value = jo.optString("value", "");
        }

        public boolean isTarget() {
            return target;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // The flag adds 1 to the hash, so a text block and a target block with the same value
            // usually hash differently.
            return (value == null ? 0 : value.hashCode()) * 31 + (target ? 1 : 0);
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Block && target == ((Block) obj).target && ComparatorUtils.equals(value, ((Block) obj).value);
        }
    }
}
