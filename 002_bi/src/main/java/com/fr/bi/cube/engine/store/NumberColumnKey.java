/*
 * Describes a numeric column that may carry a NumberGroup for bucketing values. With an active
 * group, values are grouped through it using this column's relation list, column index, table
 * index and sort type. Without one, createValueMapIterator and getGroupInfo return null, so
 * callers must take another path. equals and hashCode include the group.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.cube.engine.index.build.CubeQueryEngine;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.collection.CubeCollectionGetter;
import com.fr.bi.report.data.group.NumberGroup;

import java.util.Iterator;

public class NumberColumnKey extends BIFieldColumnKey {
    private static final long serialVersionUID = 3390820525586731145L;
    protected NumberGroup group;


    public NumberGroup.GroupInfo getGroupInfo(String groupName) {
        // A group whose isNullGroup is true is treated the same as no group.
        if (group != null && !group.isNullGroup()) {
            return group.getGroupInfo(groupName);
        }
        return null;
    }

    public NumberColumnKey(ColumnKey preColumn, int column, NumberGroup group) {
        super(preColumn, column);
        this.group = group;
    }

    @Override
    public Iterator createValueMapIterator(BITableKey key) {
        if (group != null && !group.isNullGroup()) {
            TableIndex index = CubeQueryEngine.getInstance().getTableIndex(this);
            return group.createGroupedMap(getRelationList(key), getColumnIndex(), index, getSortType()).entrySet().iterator();
        }
        return null;
    }

    public NumberGroup getGroup() {
        return group;
    }

    public void setGroup(NumberGroup group) {
        this.group = group;
    }

    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (group == null ? 0 : group.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NumberColumnKey other = (NumberColumnKey) obj;
        if (group == null) {
            if (other.group != null) {
                return false;
            }
        } else if (!group.equals(other.group)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSupperLargeGroup() {
        // Only ungrouped columns can be super-large. The full value collection is loaded for a
        // clone of this key, and more than 20000 entries counts as large, so a grouped column
        // always returns false.
        if (group == null || group.isNullGroup()) {
            CubeCollectionGetter map = CubeQueryEngine.getInstance().loadGroup2((ColumnKey) this.clone(), createKey());
            return map.size() > 20000;
        }
        return false;
    }

}
