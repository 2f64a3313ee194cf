/*
 * Base for a computed sheet whose cells live in a ResultElementCaseBlockImplement, built by
 * createElementCaseBlockImplement from a cell creator that subclasses supply. The row and column
 * mapping arrays are kept in that block, and whether both are present decides how
 * generateReportPageSet paginates the sheet. The recalculate overloads all funnel into
 * ReportUtils.recalculate. The public ones first clear formula results, then run over every cell
 * of this sheet with a new Calculator.
 */
package com.fr.report.worksheet;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageGeneratorProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.ReportHelper;
import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 运算结果Sheet
 */
public abstract class AbstractResECWorkSheet extends AbstractECReport implements ResultECReport {
    //对应的结果WorkBook
    public ResultWorkBook getResultWorkBook() {
        // The book is held by the superclass. This cast holds when the book was set through
        // setResultWorkBook or is otherwise a ResultWorkBook.
        return (ResultWorkBook) super.getBook();
    }

    /**
     * 返回行映射数组
     *
     * @return 行映射数组
     */
    public int[] getRowMappingArray() {
        return getResultElementCase().getRowMappingArray();
    }

    /**
     * 设置行映射数组
     *
     * @param rowMappingArray 行映射数组
     */
    public void setRowMappingArray(int[] rowMappingArray) {
        getResultElementCase().setRowMappingArray(rowMappingArray);
    }

    /**
     * 返回列映射数组
     *
     * @return 列映射数组
     */
    public int[] getColumnMappingArray() {
        return getResultElementCase().getColumnMappingArray();
    }

    /**
     * 设置列映射数组
     *
     * @param columnMappingArray 列映射数组
     */
    public void setColumnMappingArray(int[] columnMappingArray) {
        getResultElementCase().setColumnMappingArray(columnMappingArray);
    }

    private ResultElementCaseBlockImplement getResultElementCase() {
        // The cast is valid as long as block is the instance built by
        // createElementCaseBlockImplement below.
        return (ResultElementCaseBlockImplement) block;
    }

    public void setResultWorkBook(ResultWorkBook resultWorkBook) {
        super.setBook(resultWorkBook);
    }


    /**
     * 使用参数重新计算当前报表
     * @param report 报表
     * @param parameterMap 参数
     */
    public void recalculate(Report report, Map parameterMap) {
    	// Same as the three-argument form with reCalRF false, discarding the returned list.
    	recalculate(report, parameterMap, false);
    }

    /**
     * 清除公式结果后重新计算当前报表的所有单元格
     * @param report 报表
     * @param parameterMap 参数
     * @param reCalRF 是否重新计算
     * @return 计算结果列表
     */
    public List recalculate(Report report, Map parameterMap, boolean reCalRF) {
    	ReportHelper.clearFormulaResult(this);
        Iterator ceIt = cellIterator();
        // The computation is passed this sheet itself, the iterator over all of its cells and a
        // newly created Calculator.
        return recalculate(this, Calculator.createCalculator(), parameterMap, ceIt, reCalRF);
    }

    /**
     * 使用指定计算器，对指定单元格集合，使用指定参数进行计算
     * @param report 报表
     * @param calculator 计算器
     * @param parameterMap 参数
     * @param ceIt 单元格集合
     * @return 计算结果列表
     */
    protected List recalculate(Report report, Calculator calculator, Map parameterMap, Iterator ceIt) {
        return recalculate(report, calculator, parameterMap, ceIt, false);
    }
    
    protected List recalculate(Report report, Calculator calculator, Map parameterMap, Iterator ceIt, boolean reCalRF) {
        // The protected overloads let a caller supply its own Calculator and cell iterator. Unlike
        // the public ones, they do not clear formula results first.
        return ReportUtils.recalculate(report, calculator, parameterMap, ceIt, reCalRF);
    }

    /**
     * 生成对应的PageSet
     * @param paperSetting  页面设置(包括页边距，纸张等)
     * @return PageSetProvider
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        PageGeneratorProvider pg = null;

        // Pairs the argument positions "0" and "1" with the types ResultECReport and
        // PaperSettingProvider, for the argument array {this, paperSetting} given to
        // StableFactory.
        HashMap pgClass = new HashMap();
        pgClass.put("0", ResultECReport.class);
        pgClass.put("1", PaperSettingProvider.class);

        // If both mapping arrays are present, PaginateReportPageGenerator is selected. If either
        // is null, SheetPageGenerator is used.
        if (this.getRowMappingArray() != null && this.getColumnMappingArray() != null) {
            pg = (PageGeneratorProvider) StableFactory.createNewObject("PaginateReportPageGenerator", new Object[]{this, paperSetting}, pgClass);
        } else {
            pg = (PageGeneratorProvider) StableFactory.createNewObject("SheetPageGenerator", new Object[]{this, paperSetting}, pgClass);
        }

        // Wraps the generator's report pages in an ArrayPageSet, with Boolean false as its second
        // constructor argument.
        return (PageSetProvider) StableFactory.createNewObject("ArrayPageSet", new Object[]{pg.getReportPages(), Boolean.valueOf(false)});
    }


    /**
     * 返回指定位置的结果单元格
     */
    public ResultCellElement getResultCellElement(int column, int row) {
        // A null cell from the superclass passes through the cast as null. Any other cell must be
        // a ResultCellElement, or the cast throws ClassCastException.
        return (ResultCellElement) super.getCellElement(column, row);
    }

    /**
     * Makes the sheet's block a ResultElementCaseBlockImplement, which the mapping-array accessors
     * rely on when they cast block.
     */
    @Override
    protected ElementCaseBlockImplement createElementCaseBlockImplement() {
        return new ResultElementCaseBlockImplement(getDefaultCellElementCaseCreator());
    }

    //创造默认的CellElementCase的creator,由子类实现
    protected abstract CellElementCaseCreator getDefaultCellElementCaseCreator();


}
