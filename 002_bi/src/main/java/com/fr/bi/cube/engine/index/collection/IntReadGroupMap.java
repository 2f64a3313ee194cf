/*
 * Groups of an int column read from a cube file: the sorted int key list and the group-value index
 * reader go to the shared base class, and key arrays are built as Integer[].
 */
package com.fr.bi.cube.engine.index.collection;

import com.fr.bi.cube.engine.index.SortNIOReadIntList;
import com.fr.bi.cube.engine.reader.GroupValueIndexReader;

/**
 * int列从cube文件读出的分组
 */
public class IntReadGroupMap extends AbstractReadGroupMap {

    /**
     * The same list handed to the base class, kept here under its int list type for getKeyList.
     */
    private SortNIOReadIntList keyList;

    public IntReadGroupMap(SortNIOReadIntList keyList, GroupValueIndexReader valueReader) {
        super(keyList, valueReader);
        this.keyList = keyList;
    }

    public SortNIOReadIntList getKeyList() {
        return keyList;
    }

    @Override
    public Object[] createKey(int size) {
        return new Integer[size];
    }
}
