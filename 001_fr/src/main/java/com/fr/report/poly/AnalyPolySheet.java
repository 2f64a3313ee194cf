/*
 * Result poly sheet for analysis views, whose blocks are all analysis blocks. writeHtml puts one
 * background div into the sheet container and lets each block, in index order, add itself to that
 * div and set its size. writeCommonXML writes the sheet through the inherited block-writing XML
 * path, with a writer that tags each block as a PagePolyBlock and hands it on to the block's own
 * common XML output.
 */
package com.fr.report.poly;

import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.block.Block;
import com.fr.report.block.PagePolyBlock;
import com.fr.report.block.ResultBlock;
import com.fr.report.report.AnalyReport;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

/**
 * 结果多块表格类
 */
public class AnalyPolySheet
        extends AbstractResPolyReport
        implements AnalyReport {

    /**
     * 空构造函数
     */
	public AnalyPolySheet() {
		super();
	}

    /**
     * 添加Block
     *
     * @param block 指定的结果块
     */
    public void addAnalyPolyBlock(AnalyPolyBlock block) {
        super.addBlock(block);
    }

    /**
     * 返回指定索引上的结果块
     *
     * @param index 指定的索引
     * @return 对应的结果块
     */
    public AnalyPolyBlock getAnalyPolyBlock(int index) {
        // The cast assumes the block at that index was added as an analysis block.
        return (AnalyPolyBlock) super.getBlock(index);
    }


    /**
     * 由GUI生成，为了创建HTML页面所用。
     * @param sheet_container_tag           对应的tag标签
     * @param repo         网络信息
     * @param reportIndex                   在一页中，第N个sheet。
     * @param htmlWriter                    HTMLWriter的实例。
     * @param cellWriter                    CellHtmlWriter的实例。
     */
    public void writeHtml(Tag sheet_container_tag, HTMLWriter htmlWriter,
                          CellHtmlWriter cellWriter, int reportIndex,
                          Repository repo) {
        // Every block is written into this one div, which serves as the positioning container for
        // their absolute offsets.
        Tag backgroundTag = new Tag("div");
        sheet_container_tag.sub(backgroundTag);

        int count = this.getBlockCount();
        for (int i = 0; i < count; i++) {
            AnalyPolyBlock analyBlock = this.getAnalyPolyBlock(i);
            analyBlock.writeHtml(backgroundTag, htmlWriter, cellWriter, reportIndex, repo);
        }
    }

    /**
     * 写xml
     *
     * @param writer 针对xml写
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        super.writeXML(writer, com.fr.report.poly.AnalyPolySheet.CommonBlockWriter.SC);
    }

    /**
     * 将Block写(writeXML)到XML中
     *
     */
    private static class CommonBlockWriter implements BlockWriter {
        /**
         * One shared instance is enough, as the writer keeps no state.
         */
        private static com.fr.report.poly.AnalyPolySheet.CommonBlockWriter SC = new com.fr.report.poly.AnalyPolySheet.CommonBlockWriter();

        public void writerBlock(XMLPrintWriter writer, Block block) {
            // A null block writes no element.
            if (block == null) {
                return;
            }
            // The block must be a ResultBlock; each is tagged with the PagePolyBlock class name
            // instead of its own class, and its content comes from writeCommonXML.
            ResultBlock rb = (ResultBlock) block;
            writer.startTAG("Block").attr("class", PagePolyBlock.class.getName());
            rb.writeCommonXML(writer);
            writer.end();
        }
    }
     
}
