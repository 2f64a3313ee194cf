/*
 * Groups of a string column read from a cube file; only the key array type, String[], is fixed
 * here and the rest is left to the base class.
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.SortNIOReadStringList;
import com.fr.bi.cube.engine.reader.GroupValueIndexReader;

/**
 * 字符串列从cube文件读出的分组
 */
public class StringReadGroupMap extends AbstractReadGroupMap {

    public StringReadGroupMap(SortNIOReadStringList keyList, GroupValueIndexReader valueReader) {
        super(keyList, valueReader);
    }

    @Override
    public Object[] createKey(int size) {
        return new String[size];
    }
}
