/*
 * Reads a Long column's sorted group values, or holds none when size is 0.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.newio.read.LongNIOReader;
import com.fr.bi.data.BIConstant;

import java.io.File;

/**
 * Long列排好序的分组值，升序
 */
public class SortNIOReadLongList extends AbstractSortNIOReadList<Long> {

    public SortNIOReadLongList(File file, int size) {
        super(size == 0 ? null : new LongNIOReader(file), size, BIConstant.COMPARATOR.COMPARABLE.ASC);
    }
}
