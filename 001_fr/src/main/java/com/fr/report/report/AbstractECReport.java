/*
 * Implements an element-case report. Almost all grid work (cells, row heights, column widths,
 * float elements, privilege controls, cell caching and grid XML) is passed to the single block
 * held in `block`. Headers, footers and report settings live in `reportAttrSet`. Subclasses supply
 * the block through the abstract factory, which runs while fields are initialised. Inserting or
 * removing a row or column first changes the cell case, then sends the block a MOD describing the
 * change. Cloning replaces the shallow-copied block and attribute set with clones of their own.
 */
package com.fr.report.report;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.main.FineBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.mod.InsertColumnMOD;
import com.fr.report.elementcase.mod.InsertRowMOD;
import com.fr.report.elementcase.mod.RemoveColumnMOD;
import com.fr.report.elementcase.mod.RemoveRowMOD;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractECReport implements ECReport {
    protected FineBook book;

    /**
     * Holds the headers, footers and report settings. readXML recreates it when it is null, while
     * writeXML, writeCommonXML and cloning skip it when it is null.
     */
    protected ReportAttrSet reportAttrSet = new ReportAttrSet();

    /**
     * block.
     */
    protected ElementCaseBlockImplement block = createElementCaseBlockImplement();

    /**
     * By the time this body runs, the field initialiser has already called
     * createElementCaseBlockImplement. That call runs before any subclass field initialisers, so
     * an override must not read subclass fields.
     */
    protected AbstractECReport() {
    }

    /**
     * 得到表数据源.
     * @return 表数据源
     */
    @Override
    public TableDataSource getTableDataSource() {
        // The owning book also serves as the table data source, so this returns null until setBook
        // has been called.
        return book;
    }

    @Override
    public FineBook getBook() {
        return this.book;
    }

    /**
     * 得到行高列表.
     * @return 行高列表
     */
    @Override
    public DynamicUnitList getRowHeightList_DEC() {
        return block.getRowHeightList_DEC();
    }

    /**
     * 得到列宽列表.
     * @return 列宽列表
     */
    @Override
    public DynamicUnitList getColumnWidthList_DEC() {
        return block.getColumnWidthList_DEC();
    }

    /**
     * Row and column privilege controls are stored in the block. These methods only forward the
     * index and role to it.
     */
    @Override
    public void addRowPrivilegeControl(int row, String selectedRole) {
        this.block.addRowPrivilegeControl(row, selectedRole);
    }

    @Override
    public void addColumPrivilegeControl(int column, String selectedRole) {
        this.block.addColumPrivilegeControl(column, selectedRole);
    }

    @Override
    public void removeColumPrivilegeControl(int column, String selectedRole) {
        this.block.removeColumPrivilegeControl(column, selectedRole);
    }

    @Override
    public void removeRowPrivilegeControl(int row, String selectedRole) {
        this.block.removeRowPrivilegeControl(row, selectedRole);
    }

    @Override
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        return this.block.getRowPrivilegeControl(row);
    }

    @Override
    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return this.block.getColumnPrivilegeControl(column);
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    /**
     * 是表格式报表.
     * @return true
     */
    @Override
    public boolean isElementCaseReport() {
        // Always true for this class, matching the single element-case block that
        // iteratorOfElementCase yields.
        return true;
    }

    /**
     * 只返回一次当前block的迭代子.
     * @return Iterator
     */
    @Override
    public Iterator iteratorOfElementCase() {
        // Each call builds a fresh iterator that yields the block exactly once. After that,
        // hasNext is false, next throws NoSuchElementException, and remove is never supported.
        return new Iterator() {
            private boolean has = true;

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean hasNext() {
                return this.has;
            }

            @Override
            public Object next() {
                if (this.has) {
                    this.has = false;

                    return AbstractECReport.this.block;
                }
                throw new NoSuchElementException();
            }
        };
    }

    /**
     * 创建表格的block.
     * @return 表格的block
     */
    protected abstract ElementCaseBlockImplement createElementCaseBlockImplement();

    /**
     * 得到页面头.
     * @param reportPageType 报表页面类型.
     * @return 页面头
     */
    @Override
    public ReportHFProvider getHeader(int reportPageType) {
        // Headers and footers are kept per page type in reportAttrSet, not in the block.
        return reportAttrSet.getHeader(reportPageType);
    }

    /**
     * 设置页面头.
     * @param reportPageType 报表页面类型.
     * @param reportHF 页面头
     */
    @Override
    public void setHeader(int reportPageType, ReportHF reportHF) {
        reportAttrSet.setHeader(reportPageType, reportHF);
    }

    /**
     * 得到页面脚.
     * @param reportPageType 报表页面类型.
     * @return 得到页面脚
     */
    @Override
    public ReportHFProvider getFooter(int reportPageType) {
        return reportAttrSet.getFooter(reportPageType);
    }

    /**
     * 设置页面脚.
     * @param reportPageType 报表页面类型.
     * @param reportHF 页面脚
     */
    @Override
    public void setFooter(int reportPageType, ReportHF reportHF) {
        reportAttrSet.setFooter(reportPageType, reportHF);
    }

    /**
     * 返回报表设置对象.
     * @return 报表设置对象.
     */
    @Override
    public ReportSettingsProvider getReportSettings() {
        return reportAttrSet.getReportSettings();
    }

    /**
     * 设置报表设置对象.
     * @param reportSettings 报表设置对象.
     */
    @Override
    public void setReportSettings(ReportSettingsProvider reportSettings) {
        reportAttrSet.setReportSettings(reportSettings);
    }

    /**
     * 返回纸张设置对象.
     * @return 纸张设置对象.
     */
    @Override
    public PaperSettingProvider getPaperSetting() {
        // Reads the paper setting through the report settings held in reportAttrSet, so it follows
        // whatever setReportSettings last stored.
        return this.getReportSettings().getPaperSetting();
    }

    /**
     * 得到BLOCK的页面属性.
     * @return 报表属性
     */
    @Override
    public ReportPageAttrProvider getReportPageAttr() {
        // Page attributes belong to the block. Headers, footers and settings are in reportAttrSet
        // instead.
        return block.getReportPageAttr();
    }

    /**
     * 设置单元网格.
     * @param cellCase 单元网格
     */
    @Override
    public void setCellCase(CellCase cellCase) {
        block.setCellCase(cellCase);
    }

    /**
     * 设置页面属性.
     * @param reportPageAttr 页面属性.
     */
    @Override
    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        block.setReportPageAttr(reportPageAttr);
    }

    /**
     * 指定单元添加数据.
     * @param cell 单元
     */
    protected void addCellElement(CellElement cell) {
        block.addCellElement(cell);
    }

    /**
     * 指取出数据
     * @param cell 单元
     * @return 取出数据是否成功
     */
    protected boolean removeCellElement(CellElement cell) {
        return block.removeCellElement(cell);
    }

    /**
     * 重新计算.
     */
    @Override
    public void recalculateCellCase() {
        block.recalculateCellCase();
    }

    /**
     * 缓存单元格.
     * @param maxCount 最大缓存数
     * @param activePoolCount 活动池数量
     * @param cacheFirst 是否优先缓存
     */
    @Override
    public void cacheCellElement(int maxCount, int activePoolCount, boolean cacheFirst) {
        // The three cache limits are forwarded unchanged. releaseCellElementCache undoes the
        // caching through the same block.
        block.cacheCellElement(maxCount, activePoolCount, cacheFirst);
    }

    /**
     * 释放缓存.
     */
    @Override
    public void releaseCellElementCache() {
        block.releaseCellElementCache();
    }

    /**
     * 指定单元添加数据.
     * @param cell 单元
     * @param override 是否覆盖
     */
    protected void addCellElement(CellElement cell, boolean override) {
        block.addCellElement(cell, override);
    }

    /**
     * 单元格.
     * @param column 列
     * @param row 行
     * @return 单元格
     */
    @Override
    public CellElement getCellElement(int column, int row) {
        return block.getCellElement(column, row);
    }

    /**
     * 单元的值.
     * @param column 列
     * @param row 行
     * @return 值
     */
    @Override
    public Object getCellValue(int column, int row) {
        return block.getCellValue(column, row);
    }

    /**
     * 得到列.
     * @param columnIndex 第几列？
     * @return 单元迭代子
     */
    @Override
    public Iterator getColumn(int columnIndex) {
        return block.getColumn(columnIndex);
    }

    /**
     * 行列变化
     *
     * @param mod 行列变化
     * @return 结果
     */
    protected Object __mod_column_row(MOD_COLUMN_ROW mod) {
        // This is the single route by which row and column changes reach the block. The insert and
        // remove methods below call it only after the cell case has already been changed.
        return block.__mod_column_row(mod);
    }

    /**
     * 插入列.
     * @param columnIndex 列
     */
    @Override
    public void insertColumn(int columnIndex) {
        // The cell case is changed first. The block then receives an InsertColumnMOD carrying the
        // index and the live column-width list, so the block works on widths that already belong
        // to this report.
        this.block.getCellCase().insertColumn(columnIndex);
        this.__mod_column_row(new InsertColumnMOD(columnIndex, this.getColumnWidthList_DEC()));
    }

    /**
     * 插入行.
     * @param rowIndex 行
     */
    @Override
    public void insertRow(int rowIndex) {
        // Same order as insertColumn: the cell case gains the row, then an InsertRowMOD with the
        // current row-height list goes to the block.
        this.block.getCellCase().insertRow(rowIndex);
        this.__mod_column_row(new InsertRowMOD(rowIndex, this.getRowHeightList_DEC()));
    }

    /**
     * 与指定区域相交的单元.
     * @param column 第几列
     * @param row 第几行
     * @param width 宽几列
     * @param height 高几行
     * @return iterator 相交的单元
     */
    @Override
    public Iterator intersect(int column, int row, int width,
                              int height) {
        return block.intersect(column, row, width, height);
    }

    /**
     * 合并.
     * @param rowFrom 起始行
     * @param rowTo 结束行
     * @param colFrom 起始列
     * @param colTo 结束列
     */
    @Override
    public void merge(int rowFrom, int rowTo,
                      int colFrom, int colTo) {
        block.merge(rowFrom, rowTo, colFrom,
                colTo);
    }

    /**
     * remove All cell elements
     */
    @Override
    public void removeAllCellElements() {
        this.block.removeAllCellElements();
    }

    /**
     * remove cell element
     *
     * @param column column
     * @param row    row
     * @return removed cell element
     */
    @Override
    public CellElement removeCellElement(int column, int row) {
        return this.block.removeCellElement(column, row);
    }

    /**
     * 删除列.
     * @param columnIndex 列
     */
    @Override
    public void removeColumn(int columnIndex) {
        // The column is removed from the cell case before the RemoveColumnMOD is sent, mirroring
        // insertColumn.
        this.block.getCellCase().removeColumn(columnIndex);
        this.__mod_column_row(new RemoveColumnMOD(columnIndex, this.getColumnWidthList_DEC()));
    }

    /**
     * 删除行.
     * @param rowIndex 行
     */
    @Override
    public void removeRow(int rowIndex) {
        // The row is removed from the cell case first, then a RemoveRowMOD with the row-height
        // list is handed to the block.
        this.block.getCellCase().removeRow(rowIndex);
        this.__mod_column_row(new RemoveRowMOD(rowIndex, this.getRowHeightList_DEC()));
    }

    /**
     * 设置单元格的值.
     * @param column 第几列
     * @param row 第几行
     * @param newValue 新的值
     */
    @Override
    public void setCellValue(int column, int row, Object newValue) {
        block.setCellValue(column, row, newValue);
    }

    /**
     * 设置列宽.
     * @param column 列
     * @param newValue 列宽
     */
    @Override
    public void setColumnWidth(int column, UNIT newValue) {
        block.setColumnWidth(column, newValue);
    }

    /**
     * 设置行高.
     * @param row 行
     * @param newValue 行高
     */
    @Override
    public void setRowHeight(int row, UNIT newValue) {
        block.setRowHeight(row, newValue);
    }

    /**
     * 表格的单元迭代子.
     * @return 单元迭代子
     */
    @Override
    public Iterator cellIterator() {
        return block.cellIterator();
    }

    /**
     * 取得列数.
     * @return 列数
     */
    @Override
    public int getColumnCount() {
        return block.getColumnCount();
    }

    /**
     * 得到列宽.
     * @param column 第几列？
     * @return 列宽
     */
    @Override
    public FU getColumnWidth(int column) {
        return block.getColumnWidth(column);
    }

    /**
     * 得到行.
     * @param rowIndex 第几行？
     * @return 行
     */
    @Override
    public Iterator getRow(int rowIndex) {
        return block.getRow(rowIndex);
    }

    /**
     * 行数.
     * @return 行数.
     */
    @Override
    public int getRowCount() {
        return block.getRowCount();
    }

    /**
     * 得到行高.
     * @param row 第几行？
     * @return 行高
     */
    @Override
    public FU getRowHeight(int row) {
        return block.getRowHeight(row);
    }

    /**
     * 向Block中添加FloatElement.
     * @param floatElement 浮动元素
     */
    @Override
    public void addFloatElement(FloatElement floatElement) {
        block.addFloatElement(floatElement);
    }

    /**
     * 将浮动元素向前移动一层
     * @param floatElement 浮动元素
     */
    @Override
    public void bringFloatElementForward(FloatElement floatElement) {
        block.bringFloatElementForward(floatElement);
    }

    /**
     * 将浮动元素移动到前面
     * @param floatElement 浮动元素
     */
    @Override
    public void bringFloatElementToFront(FloatElement floatElement) {
        block.bringFloatElementToFront(floatElement);
    }

    /**
     * 返回具有指定名称的浮动元素，没有就返回null
     * @param name 浮动元素名字
     * @return 浮动元素
     */
    @Override
    public FloatElement getFloatElement(String name) {
        return block.getFloatElement(name);
    }

    /**
     * 移除所有的FloatElement
     */
    @Override
    public void removeAllFloatElements() {
        block.removeAllFloatElements();
    }

    /**
     * 移除指定的浮动元素
     * @param floatElement 浮动元素
     * @return 是否移除成功
     */
    @Override
    public boolean removeFloatElement(FloatElement floatElement) {
        return block.removeFloatElement(floatElement);
    }
    
    public FloatElement removeFloatElement(String name) {
    	 return block.removeFloatElement(name);
    }

    /**
     * 将浮动元素后移一层
     * @param floatElement 浮动元素
     */
    @Override
    public void sendFloatElementBackward(FloatElement floatElement) {
        block.sendFloatElementBackward(floatElement);
    }

    /**
     * 将浮动元素移动到后面
     * @param floatElement 浮动元素
     */
    @Override
    public void sendFloatElementToBack(FloatElement floatElement) {
        block.sendFloatElementToBack(floatElement);
    }

    /**
     * 获取所有的FloatElement
     * @return 返回所有的FloatElement的迭代子
     */
    @Override
    public Iterator floatIterator() {
        return block.floatIterator();
    }

    /**
     * 单元缩小自适应.
     * @param cellElement 单元
     */
    @Override
    public void shrinkTOFitRowHeightForCellElement(CellElement cellElement) {
        block.shrinkTOFitRowHeightForCellElement(cellElement);
    }

    @Override
    public void shrinkTOFitColumnWidthForCellElement(CellElement cellElement) {
        block.shrinkTOFitColumnWidthForCellElement(cellElement);
    }

    /**
     * 读取 XML.
     *
     * @param reader 读取XML流
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Every node is offered to the block first. Afterwards the same node is matched against
        // the report-level tags below, so a tag not listed here is left to the block alone.
        block.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("Header")) {
                readReportHF(reader, true);
            } else if (tagName.equals("Footer")) {
                readReportHF(reader, false);
            } else if ("ReportSettings".equals(tagName)) {
                // Settings are parsed into the existing object when there is one. Otherwise a new
                // ReportSettings is stored first, so the parsed values end up inside this report.
                ReportSettingsProvider rs = this.getReportSettings();

                if (rs == null) {
                    rs = new ReportSettings();

                    this.setReportSettings(rs);
                }

                reader.readXMLObject(rs);
            } else if ("StyleList".equals(tagName)) {
                // The style list is read into the shared synchronized style list, not into any
                // field of this report.
                SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
            } else if ("ReportAttrSet".equals(tagName)) {
                // A null attribute set is replaced before reading, so the parsed attributes are
                // never lost.
                if (this.reportAttrSet == null) {
                    this.reportAttrSet = new ReportAttrSet();
                }

                reader.readXMLObject(this.reportAttrSet);
            }
        }
    }

    /**
     * The new ReportHF is registered under the reportPageType attribute before its content is
     * read. When that attribute is missing, page type 0 is used. The stored object is then filled
     * in place by reportHF.readXML.
     */
    protected void readReportHF(XMLableReader reader, boolean isHeader) {
        ReportHF reportHF = new ReportHF();

        if (isHeader) {
            this.setHeader(reader.getAttrAsInt("reportPageType", 0), reportHF);
        } else {
            this.setFooter(reader.getAttrAsInt("reportPageType", 0), reportHF);
        }

        reportHF.readXML(reader);
    }

    /**
     * 输出 XML.
     * @param writer 输出XML的流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The block is written first and the attribute set after it. readXML also accepts
        // standalone Header, Footer and ReportSettings nodes, but here report-level state is
        // written only through reportAttrSet.
        this.block.writeXML(writer);

        if (this.reportAttrSet != null) {
            this.reportAttrSet.writeXML(writer);
        }
    }

    @Override
    public void writeCommonXML(XMLPrintWriter writer) {
        // Same as writeXML, except the block writes its common XML form.
        this.block.writeCommonXML(writer);

        if (this.reportAttrSet != null) {
            this.reportAttrSet.writeXML(writer);
        }
    }

    /**
     * 判断是否相等.
     * @param o Object
     * @return 是否相等
     */
    @Override
    public boolean equals(Object o) {
        // Two reports are equal when both their attribute sets and their blocks match under
        // ComparatorUtils. The book is not compared.
        return (o instanceof AbstractECReport)
                && ComparatorUtils.equals(reportAttrSet, ((AbstractECReport) o).reportAttrSet)
                && ComparatorUtils.equals(this.block, ((AbstractECReport) o).block);
    }

    /**
     * 拷贝省缺信息.
     * @param toReport ELCReport
     */
    public void copyReadOnlyAttr(AbstractECReport toReport) {
        // The target receives this very ReportAttrSet instance, not a copy. Changes made through
        // either report are therefore seen by both.
        toReport.reportAttrSet = reportAttrSet;
    }

    /**
     * 带上基本报表属性克隆.
     *
     * @param abstractELCReport 报表.
     * @throws CloneNotSupportedException 克隆失败.
     */
    private void cloneWithBasicAttr(AbstractECReport abstractELCReport)
            throws CloneNotSupportedException {
        // 这里深拷贝reportAttrSet，默认的clone是浅拷贝
        if (reportAttrSet != null) {
            // When reportAttrSet is null, the clone keeps the null it got from super.clone.
            abstractELCReport.reportAttrSet = (ReportAttrSet) this.reportAttrSet
                    .clone();
        }
    }

    /**
     * Clone.
     * @return 不带单元网格克隆的Object
     * @exception CloneNotSupportedException clone不成功
     */
    protected Object cloneWithoutCellCase()
            throws CloneNotSupportedException {
        // super.clone gives a shallow copy that shares book, block and reportAttrSet. The block
        // and the attribute set are then replaced with clones, while book stays shared.
        AbstractECReport abstractELCReport = (AbstractECReport) super.clone();

        abstractELCReport.block = (ElementCaseBlockImplement) block.cloneWithoutCellCase();
        cloneWithBasicAttr(abstractELCReport);

        return abstractELCReport;
    }

    /**
     * clone <b>abs <b/> without cell case.
     * @param abs clone ElementCaseBlock
     * @exception CloneNotSupportedException clone不成功
     */
    protected void cloneWithoutCellCase(AbstractECReport abs)
            throws CloneNotSupportedException {
        // This overload fills an existing report instead of creating one. A null target is
        // ignored. Otherwise the target's block is handed to this block's cloneWithoutCellCase,
        // and the target's attribute set becomes a clone of this one.
        if (abs == null) {
            return;
        }

        block.cloneWithoutCellCase(abs.block);
        cloneWithBasicAttr(abs);
    }

    /**
     * Clone.
     * @return 克隆的Object
     * @exception CloneNotSupportedException clone不成功
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Same steps as cloneWithoutCellCase(), but the block is cloned together with its cell
        // case.
        AbstractECReport abstractELCReport = (AbstractECReport) super.clone();

        abstractELCReport.block = (ElementCaseBlockImplement) block.clone();
        cloneWithBasicAttr(abstractELCReport);

        return abstractELCReport;
    }

    /**
     * The cell case is owned by the block. The insert and remove methods use this same object
     * before notifying the block.
     */
    public CellCase getCellCase() {
        return this.block.getCellCase();
    }
}
