/*
 * Result block that collects the blocks produced by sub-templates in order and writes them out one
 * after another. addResBlock skips null, so getResBlocks holds only real blocks. writeHtml
 * delegates to each block with the same arguments, and each block handles its own position. clone
 * gives the copy its own list, while the blocks themselves stay shared.
 */
package com.fr.bi.report.poly;

import com.fr.report.poly.AnalyECBlock;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合模板块的结果：依次放着各个子模板算出的块
 */
public class BIPolyGEModelResBlock extends AnalyECBlock implements BIAnalyPolyBlock {
    private static final long serialVersionUID = -6190356913170853431L;

    private List<BIAnalyPolyBlock> resBlocks = new ArrayList<BIAnalyPolyBlock>();

    public void addResBlock(BIAnalyPolyBlock block) {
        if (block != null) {
            resBlocks.add(block);
        }
    }

    public List<BIAnalyPolyBlock> getResBlocks() {
        return resBlocks;
    }

    /**
     * 各子块按自己的位置写出
     */
    @Override
    public void writeHtml(Tag backgroundTag, HTMLWriter htmlWriter, CellHtmlWriter cellWriter, int reportIndex, Repository repo) {
        for (BIAnalyPolyBlock block : resBlocks) {
            block.writeHtml(backgroundTag, htmlWriter, cellWriter, reportIndex, repo);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        BIPolyGEModelResBlock cloned = (BIPolyGEModelResBlock) super.clone();
        cloned.resBlocks = new ArrayList<BIAnalyPolyBlock>(resBlocks);
        return cloned;
    }
}
