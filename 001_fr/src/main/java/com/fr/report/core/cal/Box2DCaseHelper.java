/*
 * Maps a template row or column number to result positions in one direction of a Box2DCase. The
 * row flag fixes that direction once, and the Oppo methods use the other direction.
 */
package com.fr.report.core.cal;

/**
 * 分栏时按方向取扩展结果的行(列)来源, 把模板的行(列)号换成结果的行(列)号.
 */
public class Box2DCaseHelper {
    private boolean row;

    public Box2DCaseHelper(boolean row) {
        this.row = row;
    }

    public int[] getOiUnits(SE.Box2DCase boxCase) {
        return row ? boxCase.get_oi_rows() : boxCase.get_oi_columns();
    }

    public int[] getOppoOiUnits(SE.Box2DCase boxCase) {
        return row ? boxCase.get_oi_columns() : boxCase.get_oi_rows();
    }

    /**
     * 模板位置扩展后的第一个(start)或最后一个结果位置; 模板位置没有结果时为原值.
     */
    public int fresh(SE.Box2DCase boxCase, int templateIndex, boolean start) {
        return find(getOiUnits(boxCase), templateIndex, start);
    }

    public int freshOppo(SE.Box2DCase boxCase, int templateIndex, boolean start) {
        return find(getOppoOiUnits(boxCase), templateIndex, start);
    }

    /**
     * Each origins entry is the template index that a result position came from. Start returns the
     * first match and end returns the last, while an index with no results comes back unchanged.
     * Example: origins {0, 1, 1, 1, 2} with index 1 give 1 for start and 3 for end; index 5 gives
     * 5.
     */
    private static int find(int[] origins, int templateIndex, boolean start) {
        int found = -1;
        for (int i = 0; i < origins.length; i++) {
            if (origins[i] == templateIndex) {
                if (start) {
                    return i;
                }
                found = i;
            }
        }
        return found < 0 ? templateIndex : found;
    }
}
