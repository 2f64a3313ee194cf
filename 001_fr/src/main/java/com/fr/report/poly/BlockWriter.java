/*
 * Callback through which writeXML hands over each block, letting callers decide how blocks are
 * written.
 */
package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * 聚合报表写 XML 时怎样写出每一块.
 */
public interface BlockWriter {
    void writerBlock(XMLPrintWriter writer, Block block);
}
