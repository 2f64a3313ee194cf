package com.fr.bi.cube.engine.index.collection;

import java.util.Map;

/**
 * 一列的分组：按值的顺序的(值, 该值所在行的gvi)
 *
 * @param <K> 值
 * @param <V> gvi
 */
public interface CubeCollectionGetter<K, V> extends Map<K, V> {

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
