/*
 * Reads an Integer column's sorted group values, or holds none when size is 0.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.newio.read.IntNIOReader;
import com.fr.bi.data.BIConstant;

import java.io.File;

/**
 * Integer列排好序的分组值，升序
 */
public class SortNIOReadIntList extends AbstractSortNIOReadList<Integer> {

    public SortNIOReadIntList(File file, int size) {
        super(size == 0 ? null : new IntNIOReader(file), size, BIConstant.COMPARATOR.COMPARABLE.ASC);
    }
}
