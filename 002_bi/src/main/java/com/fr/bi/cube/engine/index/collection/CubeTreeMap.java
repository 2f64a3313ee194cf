/*
 * An in-memory grouping built on TreeMap and ordered by the given comparator. It adds the batch
 * lookup and the row-to-group search that the cube collection interfaces require.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.GroupValueIndex;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 内存中的分组，用于自定义分组、重新排序后的分组
 */
public class CubeTreeMap<K, V> extends TreeMap<K, V> implements CubeCollectionGetter<K, V>, CubeIndexGetter {
    private static final long serialVersionUID = 4128745470620916427L;

    public CubeTreeMap(Comparator comparator) {
        super(comparator);
    }

    @Override
    public Object[] get(Object[] keys) {
        Object[] result = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // A null key yields null without calling TreeMap.get.
            result[i] = keys[i] == null ? null : get(keys[i]);
        }
        return result;
    }

    @Override
    public Object[] createKey(int size) {
        return new Object[size];
    }

    @Override
    public Object getGroupValue(int row) {
        // Groups are checked in comparator order, and the first whose index has the row set is
        // returned. The scan is linear in the number of groups.
        for (Iterator<Map.Entry<K, V>> it = entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<K, V> entry = it.next();
            if (entry.getValue() != null && ((GroupValueIndex) entry.getValue()).isOneAt(row)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
