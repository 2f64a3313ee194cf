package com.fr.general.data.index;

import com.fr.general.data.DataModel;

/**
 * 能按列的值找行的数据
 */
public interface IndexDataModel extends DataModel {

    /**
     * 第column列中第一个值等于key的行, 没有时为-1
     */
    public int getRowByKey(Object key, int column) throws IndexException;

    /**
     * 第column列中所有值等于key的行
     */
    public int[] getAllRowByKey(Object key, int column) throws IndexException;
}
