package com.fr.bi.cube.engine.index.collection;

import java.util.Set;

/**
 * 一列的分组：排好序的(值, 该值所在行的gvi)
 */
public interface CubeCollectionGetter {

    /**
     * @return 按值的顺序的Map.Entry，值为GroupValueIndex
     */
    Set entrySet();

    int size();

    /**
     * @param keys 由createKey创建的值数组
     * @return 每个值的gvi，没有的值为null
     */
    Object[] get(Object[] keys);

    /**
     * @param size 值的个数
     * @return 能放本分组的值的数组
     */
    Object[] createKey(int size);
}
