package com.fr.bi.cube.engine.newio;

import java.io.File;

/**
 * 按位置写cube文件
 *
 * @param <T> 值的类型
 */
public interface NIOWriter<T> {

    /**
     * @param pos   位置(第几个值)
     * @param value 值
     */
    void add(long pos, T value);

    /**
     * 把写入的值存到文件中
     */
    void save();

    /**
     * 写完后释放文件
     */
    void clear();

    /**
     * @return 写入的文件
     */
    File getBaseFile();
}
