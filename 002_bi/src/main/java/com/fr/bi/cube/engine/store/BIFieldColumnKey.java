/*
 * Base for dimension field keys: it copies table, column, sort type and relations from an existing
 * key, or, given none, sets only the column number.
 */
package com.fr.bi.cube.engine.store;

/**
 * 维度字段的key：在前一个key(字段所在的列)上加上分组与排序
 */
public abstract class BIFieldColumnKey extends ColumnKey {
    private static final long serialVersionUID = -6602183398616547317L;

    /**
     * @param preColumn 字段所在的列，null时只用列号
     * @param column    没有preColumn时的列号
     */
    public BIFieldColumnKey(ColumnKey preColumn, int column) {
        super(preColumn);
        if (preColumn == null) {
            setColumnIndex(column);
        }
    }
}
