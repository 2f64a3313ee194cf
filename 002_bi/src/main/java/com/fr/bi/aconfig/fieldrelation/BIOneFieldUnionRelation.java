/*
 * Splits one id on a separator; each level is the prefix up to the next separator, and the deepest
 * level found is the whole id. The separator defaults to "." and is mixed into the change hash.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.json.JSONObject;

/**
 * 一个用分隔符分开各层的编号字段，比如"01.02.03"的各层为"01"、"01.02"、"01.02.03"
 */
public class BIOneFieldUnionRelation extends BIFieldUnionRelation {

    private String separator = ".";

    /**
     * 读取公共部分和separator
     */
    public static BIOneFieldUnionRelation parseJson(JSONObject jo) throws Exception {
        BIOneFieldUnionRelation relation = new BIOneFieldUnionRelation();
        relation.parseCommon(jo);
        relation.separator = jo.optString("separator", ".");
        return relation;
    }

    @Override
    public JSONObject asJsonObject() throws Exception {
        return asJsonCommon().put("separator", separator);
    }

    @Override
    public int getColumnChangedHashCode() {
        return 31 * super.getColumnChangedHashCode() + separator.hashCode();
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
            int level = 0;
            for (int from = 0; id != null && level < getColumnLength(); level++) {
                // Prefixes always start at 0, so each level includes its ancestors; "01.02.03"
                // gives end 2 ("01"), then end 5 ("01.02"), then no match, so the whole id becomes
                // the last level and the loop breaks.
                int end = id.indexOf(separator, from);
                if (end < 0) {
                    levels[row][level] = id;
                    break;
                }
                levels[row][level] = id.substring(0, end);
                // With fewer levels than separators, the last level stays a prefix; two levels
                // over "01.02.03" give "01" and "01.02".
                from = end + separator.length();
            }
        }
        return levels;
    }
}
