/*
 * Default grouping step: each traversed value is appended to its group with its row, and after
 * traversal the result becomes the group's distinct values in first-seen order.
 */
package com.fr.data.impl;

/**
 * 分组统计: 遍历结果集时把每行的值放入它所在的组, 遍历完后算出各组的结果.
 * 默认把值依次放入组中, 结果为组中不重复的值.
 */
public class Grouper {

    public void cal_when_traverse_result(GroupList groupList, Object value, int row) {
        groupList.add(value, row);
    }

    public void cal_after_traverse_result(GroupList groupList) {
        // Example: the values A, B, A give the result [A, B]; a null value is kept once, like any
        // other value.
        java.util.LinkedHashSet set = new java.util.LinkedHashSet();
        for (int i = 0; i < groupList.size(); i++) {
            set.add(groupList.getValue(i));
        }
        groupList.setResult(set.toArray());
    }
}
