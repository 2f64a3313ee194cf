/*
 * Streams a report table's HTML to a PrintWriter while the inherited HTMLWriter builds it, but
 * only after enable() has set the shared isOn flag. createTableTag writes the table's opening tag,
 * its colgroup and an opening tbody. Each writeNewLine then writes all finished rows and drops
 * them from the tag tree, so the tree holds only a few rows at a time. clipReport2Html writes the
 * rows still held and closes tbody and table. enable() must therefore come before the table is
 * created, so that the opening tags precede the streamed rows.
 */
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.List;

/**
 * 流输出writer.
 */
public class HTMLStreamWriter extends HTMLWriter {
    
    /** 输出到的stream. */
    private PrintWriter writer;
    
    /** 是否打开流输出. */        
    private boolean isOn = false;
    
    /**
     * 构造函数. 
     * 
     * @param writer 输出的流
     * 
     */
    public HTMLStreamWriter(PrintWriter writer) {
        this.writer = writer;
    }
    
    public void enable() {
        this.isOn = true;
    }
    
    /**
     * 写新的一行.
     * 
     * @param reportCase 模板
     * @param clip 剪切区域
     * @param repo 环境
     * @param tbody 页面tbody标签
     * @param tr 当前行标签
     * @param planar 合并或者跨列的单元格
     * @param rowData 保存行的数据
     * @param planarRowIndex planar所在的行位置
     * @param reportIndex 报表序号
     * @param cellWriter writer
     * @return 创建的tr标签
     */
    protected Tag writeNewLine(WebReportCase reportCase, Rectangle clip, Repository repo, Tag tbody, Tag tr, boolean[][] planar, int[] rowData, int planarRowIndex, int reportIndex, CellHtmlWriter cellWriter) {
        // The superclass first adds the row to tbody, and only then are earlier rows flushed, so
        // the newly built row is counted.
        Tag retTag = super.writeNewLine(reportCase, clip, repo, tbody, tr, planar, rowData, planarRowIndex, reportIndex, cellWriter);
        if (this.isOn) {
        	tryFlushIfNeed(tbody);
        }
        return retTag;
    }
    
    private void tryFlushIfNeed(Tag tbody) {
    	List subHtmlList = tbody.getSubHtmlList();
    	// Nothing is flushed until tbody holds at least three rows. For example, with three rows,
    	// rows 0 and 1 are written and row 2 stays in the tree for a later flush or for
    	// clipReport2Html.
    	if (subHtmlList.size() > 2) {
    		/*
    		 * 输出最后一行之外的所有行, 最后一行保留着
    		 */
    		for (int i = 0; i < subHtmlList.size() - 1; i++) {
    			Tag tag = (Tag) subHtmlList.get(i);
    			tag.writeHtml(this.writer);
    		}
    		
    		Tag lastTag = (Tag) subHtmlList.get(subHtmlList.size() - 1);
        	// Clearing the list and re-adding the kept row means written rows are never emitted a
        	// second time by a later flush or by clipReport2Html.
        	subHtmlList.clear();
        	subHtmlList.add(lastTag);
    	}
    }
    
    protected Tag createTableTag(CellHtmlWriter cellWriter, WebReportCase reportCase, Rectangle clip, Repository repo) {
        Tag table = super.createTableTag(cellWriter, reportCase, clip, repo);
        if (this.isOn) {
        	table.writeBegin(this.writer);
			// This relies on the superclass making the colgroup the table's first child; only the
			// table's begin tag is written here, so the body can be streamed row by row.
			Tag colgroup = (Tag) table.getSubHtmlList().get(0);
			colgroup.writeHtml(this.writer);
        	writer.write("<tbody>");
        }
        return table;
    }
    
    protected Tag clipReport2Html(WebReportCase reportCase, Rectangle clip, int reportIndex, CellHtmlWriter cellWriter, Repository repo, boolean containRepeatCell, boolean addBlankTR) {
        Tag table = super.clipReport2Html(reportCase, clip, reportIndex, cellWriter, repo, containRepeatCell, addBlankTR);
        if (this.isOn) {
			// tbody is taken as the table's second child, after the colgroup. At this point it
			// holds only the rows not yet flushed by tryFlushIfNeed.
			Tag tbody = (Tag) table.getSubHtmlList().get(1);
			List trTags = tbody.getSubHtmlList();
			if (trTags != null) {
				for (int i = 0; i < trTags.size(); i++) {
					((Tag) trTags.get(i)).writeHtml(this.writer);
				}
			}
        	writer.write("</tbody>");
        	table.writeEnd(this.writer);
        }
        return table;
    }
    
    
}
