/*
 * Groups of a numeric column read from a cube file as doubles; only the key array type, Double[],
 * is fixed here and the rest is left to the base class.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.SortNIOReadDoubleList;
import com.fr.bi.cube.engine.reader.GroupValueIndexReader;

/**
 * 数值列从cube文件读出的分组
 */
public class NumberReadGroupMap extends AbstractReadGroupMap {

    public NumberReadGroupMap(SortNIOReadDoubleList keyList, GroupValueIndexReader valueReader) {
        super(keyList, valueReader);
    }

    @Override
    public Object[] createKey(int size) {
        return new Double[size];
    }
}
