/*
 * Exposes one column's groups read from cube files as a read-only Map. keyList holds the group
 * values and valueReader holds their row indexes at the same positions. Entries are built on each
 * iteration step, forward or backward. Lookups go through keyList.indexOf, and getGroupValue scans
 * the groups for one that contains a row. Subclasses supply createKey.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.AbstractSortNIOReadList;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.reader.GroupValueIndexReader;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * 从cube文件读出的一列的分组：第i个值与第i个gvi一起组成一个分组.
 */
public abstract class AbstractReadGroupMap extends AbstractMap implements CubeCollectionGetter, CubeIndexGetter {

    /**
     * indexOf on this list returns a negative position for a value it does not hold.
     */
    private AbstractSortNIOReadList keyList;

    private GroupValueIndexReader valueReader;

    protected AbstractReadGroupMap(AbstractSortNIOReadList keyList, GroupValueIndexReader valueReader) {
        this.keyList = keyList;
        this.valueReader = valueReader;
    }

    @Override
    public int size() {
        return keyList.size();
    }

    @Override
    public Set entrySet() {
        return createEntrySet(true);
    }

    /**
     * @return 倒序的分组
     */
    public Set previousEntrySet() {
        return createEntrySet(false);
    }

    private Set createEntrySet(final boolean asc) {
        return new AbstractSet() {
            @Override
            public Iterator<Map.Entry> iterator() {
                return new Iterator<Map.Entry>() {
                    // An empty list starts a descending iterator at -1, so hasNext is false at
                    // once.
                    private int index = asc ? 0 : keyList.size() - 1;

                    @Override
                    public boolean hasNext() {
                        return asc ? index < keyList.size() : index >= 0;
                    }

                    @Override
                    public Map.Entry next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        // Example: size 3, descending, visits positions 2, 1, 0.
                        int i = index;
                        index += asc ? 1 : -1;
                        // SimpleImmutableEntry makes setValue throw, matching the remove below.
                        return new AbstractMap.SimpleImmutableEntry(keyList.get(i), valueReader.get(i));
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }
                };
            }

            @Override
            public int size() {
                return keyList.size();
            }
        };
    }

    @Override
    public Object get(Object key) {
        // createKey lets the subclass supply an array of the kind its keyList.indexOf accepts.
        Object[] keys = createKey(1);
        keys[0] = key;
        return get(keys)[0];
    }

    @Override
    public Object[] get(Object[] keys) {
        int[] positions = keyList.indexOf(keys);
        Object[] result = new Object[keys.length];
        for (int i = 0; i < positions.length; i++) {
            // A missing value maps to null rather than to an empty index.
            result[i] = positions[i] < 0 ? null : valueReader.get(positions[i]);
        }
        return result;
    }

    /**
     * 释放值和索引的文件
     */
    public void release() {
        // Clears the keys and releases the index reader; the map should not be read afterwards.
        keyList.clear();
        valueReader.release();
    }

    @Override
    public Object getGroupValue(int row) {
        // A linear scan that calls isOneAt on each group in turn; the first group containing the
        // row wins, and null means none does.
        for (int i = 0, len = keyList.size(); i < len; i++) {
            GroupValueIndex gvi = valueReader.get(i);
            if (gvi != null && gvi.isOneAt(row)) {
                return keyList.get(i);
            }
        }
        return null;
    }
}
