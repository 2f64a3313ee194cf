/*
 * Groups result positions along the opposite direction by the template position each came from,
 * within an inclusive index range. Both the group count and the group length are kept at no less
 * than 1.
 */
package com.fr.report.core.cal;

import java.util.ArrayList;
import java.util.List;

/**
 * 分栏时对向有扩展格子的分组信息: 对向的结果位置按来源的模板位置分组.
 */
public class ColumnRowGroupBreak {
    private int group_move_back_length;
    private int group_count;
    private int[] oppo_oi_cr;
    private int oppoStartIndex;
    private int oppoEndIndex;
    private int group_length;

    public ColumnRowGroupBreak() {
        // With empty origins and the range 0 to -1, every lookup returns group 0.
        this(0, 1, new int[0], 0, -1, 1);
    }

    /**
     * @param group_move_back_length 每组往后移的长度
     * @param group_count 组数(对向范围内不同的模板位置数)
     * @param oppo_oi_cr 对向结果位置来自的模板位置
     * @param oppoStartIndex 对向范围起点
     * @param oppoEndIndex 对向范围终点
     * @param group_length 最大的一组的长度
     */
    public ColumnRowGroupBreak(int group_move_back_length, int group_count, int[] oppo_oi_cr,
                               int oppoStartIndex, int oppoEndIndex, int group_length) {
        this.group_move_back_length = group_move_back_length;
        // Zero or negative values for the count and the length are raised to 1.
        this.group_count = Math.max(group_count, 1);
        this.oppo_oi_cr = oppo_oi_cr;
        this.oppoStartIndex = oppoStartIndex;
        this.oppoEndIndex = oppoEndIndex;
        this.group_length = Math.max(group_length, 1);
    }

    public int getGroup_move_back_length() {
        return group_move_back_length;
    }

    public int getGroup_count() {
        return group_count;
    }

    public int getGroup_length() {
        return group_length;
    }

    /**
     * 对向位置所在的组: 范围内按顺序第几个不同的模板位置.
     */
    public int getGroupIdByIndex(int oppoIndex) {
        // An out-of-range index, and a target whose origin does not appear in the range, both fall
        // into group 0.
        if (oppoIndex < 0 || oppoIndex >= oppo_oi_cr.length) {
            return 0;
        }
        int target = oppo_oi_cr[oppoIndex];
        List seen = new ArrayList();
        // Distinct origins are counted in range order until the target's origin appears. Example:
        // origins {4, 4, 5, 5, 6}, range 0 to 4, and index 3 with origin 5 give group 1, because
        // only 4 was seen before it.
        for (int i = Math.max(oppoStartIndex, 0); i <= oppoEndIndex && i < oppo_oi_cr.length; i++) {
            Integer value = Integer.valueOf(oppo_oi_cr[i]);
            if (!seen.contains(value)) {
                if (oppo_oi_cr[i] == target) {
                    return seen.size();
                }
                seen.add(value);
            }
        }
        return 0;
    }
}
