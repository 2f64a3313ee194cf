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
 *
 * @param <K> 值的类型
 */
public abstract class AbstractReadGroupMap<K> extends AbstractMap<K, GroupValueIndex> implements CubeCollectionGetter<K, GroupValueIndex>, CubeIndexGetter {

    private AbstractSortNIOReadList<K> keyList;

    private GroupValueIndexReader valueReader;

    protected AbstractReadGroupMap(AbstractSortNIOReadList<K> keyList, GroupValueIndexReader valueReader) {
        this.keyList = keyList;
        this.valueReader = valueReader;
    }

    @Override
    public int size() {
        return keyList.size();
    }

    @Override
    public Set<Map.Entry<K, GroupValueIndex>> entrySet() {
        return createEntrySet(true);
    }

    /**
     * @return 倒序的分组
     */
    public Set<Map.Entry<K, GroupValueIndex>> previousEntrySet() {
        return createEntrySet(false);
    }

    private Set<Map.Entry<K, GroupValueIndex>> createEntrySet(final boolean asc) {
        return new AbstractSet<Map.Entry<K, GroupValueIndex>>() {
            @Override
            public Iterator<Map.Entry<K, GroupValueIndex>> iterator() {
                return new Iterator<Map.Entry<K, GroupValueIndex>>() {
                    private int index = asc ? 0 : keyList.size() - 1;

                    @Override
                    public boolean hasNext() {
                        return asc ? index < keyList.size() : index >= 0;
                    }

                    @Override
                    public Map.Entry<K, GroupValueIndex> next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        int i = index;
                        index += asc ? 1 : -1;
                        return new AbstractMap.SimpleImmutableEntry<K, GroupValueIndex>(keyList.get(i), valueReader.get(i));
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
    public GroupValueIndex get(Object key) {
        Object[] keys = createKey(1);
        keys[0] = key;
        return (GroupValueIndex) get(keys)[0];
    }

    @Override
    public Object[] get(Object[] keys) {
        int[] positions = keyList.indexOf((K[]) keys);
        Object[] result = new Object[keys.length];
        for (int i = 0; i < positions.length; i++) {
            result[i] = positions[i] < 0 ? null : valueReader.get(positions[i]);
        }
        return result;
    }

    /**
     * 释放值和索引的文件
     */
    public void release() {
        keyList.clear();
        valueReader.release();
    }

    @Override
    public Object getGroupValue(int row) {
        for (int i = 0, len = keyList.size(); i < len; i++) {
            GroupValueIndex gvi = valueReader.get(i);
            if (gvi != null && gvi.isOneAt(row)) {
                return keyList.get(i);
            }
        }
        return null;
    }
}
