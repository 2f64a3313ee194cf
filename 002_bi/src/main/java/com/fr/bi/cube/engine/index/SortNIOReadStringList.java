/*
 * Reads a string column's sorted group values, with columnSize passed to the string reader. Holds
 * none when size is 0.
 */
package com.fr.bi.cube.engine.index;

import com.fr.bi.cube.engine.reader.StringIndexReader;
import com.fr.bi.data.BIConstant;

import java.io.File;

/**
 * 字符串列排好序的分组值，按中文拼音顺序
 */
public class SortNIOReadStringList extends AbstractSortNIOReadList<String> {

    public SortNIOReadStringList(File file, int size, int columnSize) {
        super(size == 0 ? null : new StringIndexReader(file, columnSize), size, BIConstant.COMPARATOR.STRING.ASC_STRING_CC);
    }
}
