package com.fr.bi.cube.engine.newio;

/**
 * 按位置读cube文件
 *
 * @param <T> 值的类型
 */
public interface NIOReader<T> {

    /**
     * @param pos 位置(第几个值)
     * @return 值
     */
    T get(long pos);

    /**
     * 释放文件
     */
    void clear();
}
