/*
 * A column key with no table or relation information, identified only by its column number.
 */
package com.fr.bi.cube.engine.store;

/**
 * 只有列号的key，用于一张表内部按列号取分组
 */
public class ColumnIndexKey extends ColumnKey {
    private static final long serialVersionUID = 2286164342712811702L;

    public ColumnIndexKey(int columnIndex) {
        super(null);
        setColumnIndex(columnIndex);
    }
}
