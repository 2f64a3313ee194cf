/*
 * Wraps a design-time WorkSheet and a run-time ResultWorkBook so the pair can be handed around as
 * a page-style report. Page layout queries and changes (headers, footers, page attributes,
 * settings, row heights and column widths) are forwarded to the wrapped sheet. The book and
 * table-data accessors return the workbook given to setResultWorkBook, so they return null until
 * that method is called. Cell, float-element, recalculation, paging and XML operations throw
 * UnsupportedOperationException, and the row and column privilege methods do nothing or return
 * null.
 */
package com.fr.report.core;

import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.PageECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 代理报表.
 */
public abstract class ActiveReport implements PageECReport {

    /**
     * Evaluated once, when the class is initialized; the localized text is not looked up again
     * afterwards, and the asterisks frame it as a banner string for subclasses.
     */
    protected static final String ALERT_INFO = "***********" + Inter.getLocText("Layer_Report_alert_info") + "***********";
    /**
     * The sheet that every layout getter and setter below forwards to; clone gives each copy its
     * own clone of it.
     */
    protected WorkSheet packee;
    /**
     * Run-time book returned by getTableDataSource, getBook and getResultWorkBook; it stays null
     * until setResultWorkBook is called, and clone keeps the same reference in the copy.
     */
    protected ResultWorkBook workbook;

    /**
     * Only the sheet is fixed at construction; the workbook is attached separately through
     * setResultWorkBook.
     */
    public ActiveReport(WorkSheet packee) {
        this.packee = packee;
    }

    /**
     * The result workbook doubles as the table data source, so data lookups go to the run-time
     * book rather than to the wrapped sheet.
     */
    public TableDataSource getTableDataSource() {
        return workbook;
    }

    public FineBook getBook() {
        return workbook;
    }

    /**
     * 返回运行期工作薄
     * @return 运行期工作薄
     */
    public ResultWorkBook getResultWorkBook() {
        return workbook;
    }

    /**
     * Returns the wrapper itself, so callers asking for the report keep going through this
     * delegation layer instead of reaching the sheet directly.
     */
    public Report getReport() {
        return this;
    }

    /**
     * 获得扩展表格类montor报表中的元素的迭代器,
     * @return 扩展表格类monitor报表中的元素的迭代器
     */
    public Iterator iteratorOfElementCase() {
        // Element-case iteration is not offered by this wrapper, and callers get an
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /** 获得页尾
     */
    public ReportHFProvider getFooter(int reportPageType) {
        // The page type is passed through unchanged, so the sheet alone decides which footer
        // applies to it.
        return packee.getFooter(reportPageType);
    }


    /** 获得页头
     */
    public ReportHFProvider getHeader(int reportPageType) {
        return packee.getHeader(reportPageType);
    }


    /** 获得报表页属性
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return packee.getReportPageAttr();
    }

    /** 获得报表设置属性
     */
    public ReportSettingsProvider getReportSettings() {
        return packee.getReportSettings();
    }

    /** 取得行高
     * @param row 行号
     */
    public FU getRowHeight(int row) {
        // Heights and widths come straight from the wrapped sheet in FU, so changes made through
        // setRowHeight or directly on the sheet are seen here alike.
        return packee.getRowHeight(row);
    }

    /** 获取列宽
     * @param column 列号
     */
    public FU getColumnWidth(int column) {
        return packee.getColumnWidth(column);
    }

    /** 设置页尾
     */
    public void setFooter(int reportPageType, ReportHF reportHF) {
        // Writes go into the wrapped sheet itself, so every other holder of that sheet sees the
        // new footer; the same holds for the header, page attribute, settings, height and width
        // setters that follow.
        packee.setFooter(reportPageType, reportHF);
    }

    /** 设置页头
     */
    public void setHeader(int reportPageType, ReportHF reportHF) {
        packee.setHeader(reportPageType, reportHF);
    }

    /** 设置报表页属性
     */
    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        packee.setReportPageAttr(reportPageAttr);
    }

    /** 设置报表属性
     */
    public void setReportSettings(ReportSettingsProvider reportSettings) {
        packee.setReportSettings(reportSettings);
    }

    /** 自定义设置行高
     * @param row 行
     * @param newValue 新值
     */
    public void setRowHeight(int row, UNIT newValue) {
        packee.setRowHeight(row, newValue);
    }

    /** 自定义设置列宽
     * @param column 序号
     * @param newValue 新值
     */
    public void setColumnWidth(int column, UNIT newValue) {
        packee.setColumnWidth(column, newValue);
    }

    /** 设置运行时工作薄
     * @param book 工作薄
     */
    public void setResultWorkBook(ResultWorkBook book) {
        // The book is only stored, not checked; passing null makes the book accessors return null
        // again.
        workbook = book;
    }

    /**
     * Object.clone gives a shallow field copy; packee is then replaced with its own clone, so
     * layout edits on the copy do not reach the original sheet, while workbook stays shared
     * between both.
     */
    public Object clone() throws CloneNotSupportedException {
        ActiveReport packedReport = (ActiveReport) super.clone();
        if (this.packee != null) {
            packedReport.packee = (WorkSheet) packee.clone();
        }
        return packedReport;
    }

    //下面的功能不应当用到
    /** 重算
     */
    public void recalculate(Report report, Map parameterMap) {
        // Like the other methods from here on, recalculation is refused with
        // UnsupportedOperationException rather than forwarded to the sheet.
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 解析表格
     * @return 新的表格
     */
    public List recalculate(Report report, Map parameterMap,boolean recalRF) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 生成页面集合. 由基本表格和报表页面参数生成报表页.
     * @param setting 页面设置
     * @return 返回页面集合
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider setting) {
        // Paging is refused too: the paper setting is ignored and UnsupportedOperationException is
        // thrown.
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 读fix xml
     */
    public void readXML(XMLableReader reader) {
        // Reading and writing XML are unsupported, so this wrapper cannot be loaded or saved
        // through the XMLable methods on its own.
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 写fix xml
     */
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 写固定xml
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 插入列
     * @param columnIndex 列号
     */
    public void insertColumn(int columnIndex) {
        // Structural edits to rows and columns are refused and are not passed on to the wrapped
        // sheet, even though layout edits are.
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 插入行
     * @param rowIndex 行号
     */
    public void insertRow(int rowIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 删除一列
     * @param columnIndex 列号
     */
    public void removeColumn(int columnIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 删除一行
     * @param rowIndex 行号
     */
    public void removeRow(int rowIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 设置单元格
     * @param column 列
     * @param row 行
     * @param newValue 新值
     */
    public void setCellValue(int column, int row, Object newValue) {
        // Cell access is refused as well, both in the design-time CellElement forms here and in
        // the run-time ResultCellElement forms further down.
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**  获得单元格
     * @param column 列
     * @param row 行
     * @return 表格元素
     */
    public Object getCellValue(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 获得单元格
     * @param column 列
     * @param row 行
     * @return 表格元素
     */
    public CellElement getCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**  获得列迭代器
     * @param columnIndex 列号
     * @return 迭代器
     */
    public Iterator getColumn(int columnIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 删除单元格
     * @param column 列
     * @param row 行
     * @return 表格元素
     */
    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除所有单元格
     */
    public void removeAllCellElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 合并单元格
     * @param rowFrom 行
     * @param rowTo 行
     * @param colFrom 列
     * @param colTo 列
     */
    public void merge(int rowFrom, int rowTo, int colFrom, int colTo) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 交叉
     * @param column 列
     * @param row 行
     * @param w  宽
     * @param h  高
     * @return 迭代器
     */
    public Iterator intersect(int column, int row, int w, int h) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 返回列
     * @return 列
     */
    public int getColumnCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 返回行
     * @return 行
     */
    public int getRowCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 单元遍历
     * @return 迭代器
     */
    public Iterator cellIterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 行遍历
     * @param rowIndex 行号
     * @return 迭代器
     */
    public Iterator getRow(int rowIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 添加浮动元素
     */
    public void addFloatElement(FloatElement floatElement) {
        // Float-element management is refused in every form, including z-order moves and lookups
        // by name.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /** 删除浮动元素
     */
    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 删除浮动元素
     * @return 被删除的浮动元素
     */
    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /** 删除所有浮动元素
     */
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /** 最上层显示
     */
    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 最下层显示
     */
    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 上调一层
     */
    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 下调一层
     */
    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 通过名称获取浮动元素
     * @return 浮动单元格
     */
    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 获得浮动元素的迭代器
     * @return 迭代器
     */
    public Iterator floatIterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /** 取得单元格
     * @param col 列号
     * @param row 行号
     */
    public ResultCellElement getResultCellElement(int col, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * 获取行映射数组.
     * @return 行映射数组
     */
    public int[] getRowMappingArray() {
        // No row or column mapping arrays are available; these calls throw instead of returning an
        // empty array.
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * 获取列映射数组.
     * @return 列映射数组
     */
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * 添加单元格
     */
    public void addCellElement(ResultCellElement cell) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 添加单元格
     * @param coverExisted 如有单元格已存在是否覆盖
     */
    public void addCellElement(ResultCellElement cell, boolean coverExisted) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除单元格
     */
    public boolean removeCellElement(ResultCellElement cell) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /** 删除单元格
     * @param col 列号
     * @param row 行号
     * @return 要删除的元素
     */
    public ResultCellElement removeResultCellElement(int col, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The privilege methods accept and ignore their arguments, so adding or removing a role here
     * changes nothing.
     */
    public void addRowPrivilegeControl(int row, String roleText) {    // webreport权限
    }

    public void addColumPrivilegeControl(int col, String roleText) {
    }

    public void removeColumPrivilegeControl(int col, String roleText) {
    }

    public void removeRowPrivilegeControl(int row, String roleText) {
    }

    /**
     * Always null, so callers must be ready for a missing privilege control on any row or column.
     */
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        return null;
    }

    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int col) {
        return null;
    }
}
