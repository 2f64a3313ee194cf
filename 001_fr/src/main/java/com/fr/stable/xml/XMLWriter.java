package com.fr.stable.xml;

/**
 * 能把自身写成xml的对象
 */
public interface XMLWriter {

    /**
     * 写出xml
     *
     * @param writer xml输出器
     */
    public void writeXML(XMLPrintWriter writer);
}
