package com.fr.stable.xml;

/**
 * 按值的类型找出写xml的写出器
 */
public interface ObjectXMLWriterFinder {

    /**
     * 值对应的写出器
     *
     * @param ob 值
     * @return 写出器
     */
    public ObjectXMLWriter as(Object ob);
}
