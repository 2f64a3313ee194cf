package com.fr.web.core.reportcase;

import com.fr.page.ReportPageAttrProvider;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * Server端的各种ReportCase的包装类
 * 
 */
public abstract class AbstractWebReportCase implements WebReportCase {
    /**
     * The wrapped report. Every getter here delegates to it unless a subclass overrides it.
     */
    protected ElementGetter packee;

    public AbstractWebReportCase(ElementGetter packee) {
        this.packee = packee;
    }

    /**
     * Get 单元格元素迭代器
     * @return 单元格元素迭代器
     */
    public Iterator cellIterator() {
        return packee.cellIterator();
    };

    /**
     * Get 列数
     * @return 列数
     */
    public int getColumnCount() {
        return packee.getColumnCount();
    }

    /**
     * Get 第sn列的宽
     * @param sn 列号
     * @return 宽
     */
    public FU getColumnWidth(int sn) {
        return packee.getColumnWidth(sn);
    }

    /**
     * Get 对应的ReportPageAttr属性
     * @return 返回ReportPageAttr属性
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return packee.getReportPageAttr();
    }

    /**
     * Get 第row行的迭代器
     * @param rowIndex 行号
     * @return 该行的迭代器
     */
    public Iterator getRow(int rowIndex) {
        return packee.getRow(rowIndex);
    }

    /**
     * Get 行数
     * @return 行数
     */
    public int getRowCount() {
        return packee.getRowCount();
    }

    /**
     * Get 第r行的高
     * @param r 第r行
     * @return 高
     */
    public FU getRowHeight(int r) {
        return packee.getRowHeight(r);
    }
    
    /**
     * Get 浮动区域迭代器
     * @return 浮动区域迭代器
     */
    public Iterator floatIterator() {
        return packee.floatIterator();
    }

    /**
     * 
     * Gethe 获得表格的总宽
     *
     */
    public int getColWidth() {
        // Base value is 0. Subclasses that know their pixel sizes return the real total width.
        return 0;
    }

    /**
     * 
     *Gethe 获得表格的总高
     *
     */
    public int getRowHeight() {
        // Base value is 0. Subclasses return the real total height in pixels.
        return 0;
    }
    
	/**
	 * Display index and report row are the same here. A paged subclass maps them through its own
	 * row list.
	 */
	public int getRowByIdx(int idx) {
		return idx;
	}
	
	public int getIdxByRow(int row) {
		return row;
	}
}
