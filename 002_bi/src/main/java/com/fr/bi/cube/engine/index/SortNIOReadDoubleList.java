/*
 * Reads a Double column's sorted group values, or holds none when size is 0.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.data.BIConstant;

import java.io.File;

/**
 * Double列排好序的分组值，升序
 */
public class SortNIOReadDoubleList extends AbstractSortNIOReadList<Double> {

    public SortNIOReadDoubleList(File file, int size) {
        super(size == 0 ? null : new DoubleNIOReader(file), size, BIConstant.COMPARATOR.COMPARABLE.ASC);
    }
}
