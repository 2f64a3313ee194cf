/*
 * Holds the groups of one column, keyed by parent value, in the order the keys were first put.
 * Putting an existing key replaces its group but keeps its place.
 */
package com.fr.data.impl;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一列的分组: 父格的值(前面各列的值连起来)到该组的GroupList, 按出现的顺序.
 */
public class GroupColumnMap {
    private Map map = new LinkedHashMap();

    public GroupList get(Object parentValue) {
        // Returns null for a parent value that has no group yet.
        return (GroupList) map.get(parentValue);
    }

    public void put(Object parentValue, GroupList groupList) {
        map.put(parentValue, groupList);
    }

    /**
     * 各组的Map.Entry.
     */
    public Iterator getIterator() {
        // Entries come in first-put order, each with a parent value as key and a GroupList as
        // value.
        return map.entrySet().iterator();
    }

    public int size() {
        return map.size();
    }
}
