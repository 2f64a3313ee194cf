/*
 * Value key for a numeric-group index made of the group, the column and the relation path. Equal
 * keys need equal group (compared with ComparatorUtils), equal column and element-wise equal
 * relations.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.report.data.group.NumberGroup.GroupInfo;
import com.fr.general.ComparatorUtils;

import java.util.Arrays;

/**
 * 数值分组的索引的缓存键：分组(null表示空值)、列和关联
 */
public class GroupIndexKey {

    private GroupInfo group;

    private int columnIndex;

    private BITableRelation[] relations;

    public GroupIndexKey(GroupInfo group, int columnIndex, BITableRelation[] relations) {
        this.group = group;
        this.columnIndex = columnIndex;
        this.relations = relations;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // A null group, which stands for empty values, contributes 0, so the null group can be
        // used as a key.
        int result = group == null ? 0 : group.hashCode();
        result = prime * result + columnIndex;
        // Arrays.hashCode and Arrays.equals compare elements, so separate arrays holding equal
        // relations give equal keys. The array must not be changed while the key is stored in a
        // hash map.
        result = prime * result + Arrays.hashCode(relations);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof GroupIndexKey)) {
            return false;
        }
        GroupIndexKey other = (GroupIndexKey) obj;
        return columnIndex == other.columnIndex
                && ComparatorUtils.equals(group, other.group)
                && Arrays.equals(relations, other.relations);
    }
}
