package com.fr.bi.cube.engine.base;

/**
 * 缓存中没有值时创建新值
 *
 * @param <T> 值的类型
 */
public interface ValueCreater<T> {

    /**
     * @return 新值，为null时不缓存
     */
    T createNewObject();
}
