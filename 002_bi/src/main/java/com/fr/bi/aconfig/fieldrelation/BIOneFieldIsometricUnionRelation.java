/*
 * Splits one id into levels by fixed-width prefixes, so level k is the first (k + 1) * fieldLength
 * characters. Only the id field is read. field_length is clamped to at least 1 and mixed into the
 * change hash.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.json.JSONObject;

/**
 * 一个每层等长的编号字段，比如每层2位时"010203"的各层为"01"、"0102"、"010203"
 */
public class BIOneFieldIsometricUnionRelation extends BIFieldUnionRelation {

    private int fieldLength = 1;

    /**
     * 读取公共部分和field_length
     */
    public static BIOneFieldIsometricUnionRelation parseJSON(JSONObject jo) throws Exception {
        BIOneFieldIsometricUnionRelation relation = new BIOneFieldIsometricUnionRelation();
        relation.parseCommon(jo);
        relation.fieldLength = Math.max(jo.getInt("field_length"), 1);
        return relation;
    }

    @Override
    public JSONObject asJsonObject() throws Exception {
        return asJsonCommon().put("field_length", fieldLength);
    }

    @Override
    public int getColumnChangedHashCode() {
        return 31 * super.getColumnChangedHashCode() + fieldLength;
    }

    @Override
    public String[] getUsedFieldNames() {
        return new String[]{idFieldName};
    }

    @Override
    protected String[][] createLevels(String[][] values) {
        String[] ids = values[0];
        String[][] levels = new String[ids.length][getColumnLength()];
        for (int row = 0; row < ids.length; row++) {
            String id = ids[row];
            // Stops at a null id, at the level count, or once a level's start passes the id's end;
            // with width 2 and id "01020" the levels are "01", "0102" and "01020" (cut at length
            // 5), and any further levels stay null.
            for (int level = 0; id != null && level < getColumnLength() && level * fieldLength < id.length(); level++) {
                levels[row][level] = id.substring(0, Math.min((level + 1) * fieldLength, id.length()));
            }
        }
        return levels;
    }
}
