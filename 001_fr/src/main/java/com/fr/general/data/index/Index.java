package com.fr.general.data.index;

/**
 * 一列数据的索引: 由值找行
 */
public interface Index {

    /**
     * 第一个值等于key的行, 没有时为-1
     */
    public int getRow(Object key) throws IndexException;

    /**
     * 所有值等于key的行, 没有时为空数组
     */
    public int[] getAllRow(Object key) throws IndexException;
}
