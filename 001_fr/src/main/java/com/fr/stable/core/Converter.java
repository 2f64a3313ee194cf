package com.fr.stable.core;

/**
 * 把分好的页转成别的形式(画图, html, json)
 */
public interface Converter {

    /**
     * 转换
     */
    public void convert();
}
