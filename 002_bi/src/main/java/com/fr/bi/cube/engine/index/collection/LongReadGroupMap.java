/*
 * Groups of a date column stored as longs, read from a cube file; only the key array type, Long[],
 * is fixed here and the rest is left to the base class.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.SortNIOReadLongList;
import com.fr.bi.cube.engine.reader.GroupValueIndexReader;

/**
 * 日期(long)列从cube文件读出的分组
 */
public class LongReadGroupMap extends AbstractReadGroupMap {

    public LongReadGroupMap(SortNIOReadLongList keyList, GroupValueIndexReader valueReader) {
        super(keyList, valueReader);
    }

    @Override
    public Object[] createKey(int size) {
        return new Long[size];
    }
}
