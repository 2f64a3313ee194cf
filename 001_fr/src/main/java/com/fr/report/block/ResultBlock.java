package com.fr.report.block;

import com.fr.stable.xml.XMLPrintWriter;

/**
 * 计算结果中的块.
 */
public interface ResultBlock extends Block {
    /**
     * 写出结果内容.
     */
    void writeCommonXML(XMLPrintWriter writer);
}
