/*
 * Base for a report whose content is a list of freely placed blocks rather than one grid. It keeps
 * the blocks in insertion order, a ReportAttrSet holding headers, footers and report settings, an
 * owning FineBook that also serves as the table data source, and a lazily created sheet privilege
 * control. Reading XML rebuilds blocks by class name. Writing emits the attributes, then the
 * blocks in list order, then the privilege control. clone gives the copy its own block list filled
 * with clones of each block.
 */
package com.fr.report.poly;

import com.fr.base.FRContext;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.main.FineBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.block.Block;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ElementGetter;
import com.fr.report.report.Report;
import com.fr.report.stable.ReportAttrSet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 聚合报表: 若干块(单元格块, 图表块)自由摆放在一张报表上.
 */
public abstract class AbstractPolyReport implements Report, Cloneable {
    /**
     * The owning workbook, which getTableDataSource also returns, so data lookups go through the
     * book.
     */
    protected FineBook book;
    protected ReportAttrSet reportAttrSet = new ReportAttrSet();
    /**
     * Insertion order here is both the XML order and the lookup order for getBlockByName.
     */
    private List blockList = new ArrayList();
    private WorkSheetPrivilegeControl workSheetPrivilegeControl;

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    public TableDataSource getTableDataSource() {
        return book;
    }

    public boolean isElementCaseReport() {
        return false;
    }

    public int getBlockCount() {
        return blockList.size();
    }

    public Block getBlock(int index) {
        return (Block) blockList.get(index);
    }

    public Block getBlockByName(String name) {
        // Linear scan: among blocks with the same name the earliest added wins, and the result is
        // null when none matches.
        for (int i = 0; i < blockList.size(); i++) {
            Block block = (Block) blockList.get(i);
            if (ComparatorUtils.equals(block.getBlockName(), name)) {
                return block;
            }
        }
        return null;
    }

    public void addBlock(Block block) {
        // Null blocks are dropped, so every list entry can be cast and used without a null check.
        if (block != null) {
            blockList.add(block);
        }
    }

    public boolean removeBlock(Block block) {
        // Removes the first entry equal to block and reports whether one was found.
        return blockList.remove(block);
    }

    /**
     * 单元格块.
     */
    public Iterator iteratorOfElementCase() {
        // Builds a new list on each call, so adding or removing blocks while iterating does not
        // affect the iterator.
        List list = new ArrayList();
        for (int i = 0; i < blockList.size(); i++) {
            if (((Block) blockList.get(i)).isCells()) {
                list.add(blockList.get(i));
            }
        }
        return list.iterator();
    }

    /**
     * 所有单元格块中的悬浮元素.
     */
    public Iterator floatIterator() {
        // Each block whose isCells is true is cast to ElementGetter, so such blocks must implement
        // it or a ClassCastException follows. The floats are gathered in block order.
        List list = new ArrayList();
        Iterator it = iteratorOfElementCase();
        while (it.hasNext()) {
            Iterator floats = ((ElementGetter) it.next()).floatIterator();
            while (floats.hasNext()) {
                list.add(floats.next());
            }
        }
        return list.iterator();
    }

    /**
     * 把报表设置, 页眉页脚复制给另一个聚合报表(计算结果).
     */
    public void copyReportAttr(AbstractPolyReport target) {
        try {
            // If cloning fails, the target shares this instance, and edits through either report
            // then change both.
            target.reportAttrSet = (ReportAttrSet) reportAttrSet.clone();
        } catch (CloneNotSupportedException e) {
            target.reportAttrSet = reportAttrSet;
        }
    }

    public ReportHFProvider getHeader(int reportPageType) {
        return reportAttrSet.getHeader(reportPageType);
    }

    public void setHeader(int reportPageType, ReportHF reportHF) {
        reportAttrSet.setHeader(reportPageType, reportHF);
    }

    public ReportHFProvider getFooter(int reportPageType) {
        return reportAttrSet.getFooter(reportPageType);
    }

    public void setFooter(int reportPageType, ReportHF reportHF) {
        reportAttrSet.setFooter(reportPageType, reportHF);
    }

    public ReportSettingsProvider getReportSettings() {
        return reportAttrSet.getReportSettings();
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        reportAttrSet.setReportSettings(reportSettings);
    }

    public PaperSettingProvider getPaperSetting() {
        ReportSettingsProvider rs = getReportSettings();
        // Null settings give null instead of an exception.
        return rs == null ? null : rs.getPaperSetting();
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return null;
    }

    /**
     * 没有时新建一个.
     */
    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        // Creating the control lazily means a call to this getter makes writeXML emit it, because
        // writeXML checks the field.
        if (workSheetPrivilegeControl == null) {
            workSheetPrivilegeControl = new WorkSheetPrivilegeControl();
        }
        return workSheetPrivilegeControl;
    }

    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl workSheetPrivilegeControl) {
        this.workSheetPrivilegeControl = workSheetPrivilegeControl;
    }

    /**
     * 子节点 Block 的 class 属性是块的类名; 另外读 ReportAttrSet 和 PrivilegeControl.
     */
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Block".equals(tagName)) {
            String className = reader.getAttrAsString("class", null);
            // A Block tag without a class attribute is skipped.
            if (className == null) {
                return;
            }
            try {
                // The class needs a public no-argument constructor. Any failure, including a class
                // that is not a Block, is logged and the block dropped while reading continues.
                Block block = (Block) GeneralUtils.classForName(className).newInstance();
                reader.readXMLObject(block);
                addBlock(block);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else if (ReportAttrSet.XML_TAG.equals(tagName)) {
            reader.readXMLObject(reportAttrSet);
        } else if ("PrivilegeControl".equals(tagName)) {
            // A fresh control replaces any existing one rather than merging into it.
            WorkSheetPrivilegeControl control = new WorkSheetPrivilegeControl();
            reader.readXMLObject(control);
            setWorkSheetPrivilegeControl(control);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Each block is wrapped in a Block tag whose class attribute readXML uses to recreate it.
        writeXML(writer, new BlockWriter() {
            public void writerBlock(XMLPrintWriter writer, Block block) {
                writer.startTAG("Block").attr("class", block.getClass().getName());
                block.writeXML(writer);
                writer.end();
            }
        });
        // Written after the blocks, and left out when the control was never created.
        if (workSheetPrivilegeControl != null) {
            workSheetPrivilegeControl.writeXML(writer);
        }
    }

    /**
     * 用指定的方式写出每一块.
     */
    public void writeXML(XMLPrintWriter writer, BlockWriter blockWriter) {
        // The attributes are written before the blocks, whatever the BlockWriter does.
        reportAttrSet.writeXML(writer);
        for (int i = 0; i < blockList.size(); i++) {
            blockWriter.writerBlock(writer, (Block) blockList.get(i));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone keeps book as the same reference, so the clone belongs to the same FineBook.
        AbstractPolyReport cloned = (AbstractPolyReport) super.clone();
        cloned.reportAttrSet = (ReportAttrSet) reportAttrSet.clone();
        cloned.blockList = new ArrayList(blockList.size());
        for (int i = 0; i < blockList.size(); i++) {
            // Each block in the new list is the result of that block's clone.
            cloned.blockList.add(((Block) blockList.get(i)).clone());
        }
        if (workSheetPrivilegeControl != null) {
            cloned.workSheetPrivilegeControl = (WorkSheetPrivilegeControl) workSheetPrivilegeControl.clone();
        }
        return cloned;
    }
}
