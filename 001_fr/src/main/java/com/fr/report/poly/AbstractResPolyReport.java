/*
 * Base for result poly sheets: it returns blocks as clipped pages, links the sheet to its result
 * workbook through the inherited book slot, and builds paged output. Both recalculate overloads do
 * nothing here, the list-returning one returning null, and no page attributes are supplied. Paging
 * is handed to objects created by name through StableFactory: a page generator built from this
 * report and the paper settings, whose pages are wrapped in an array page set.
 */
package com.fr.report.poly;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageGeneratorProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.bridge.StableFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 结果多态表格
 */
public abstract class AbstractResPolyReport
        extends AbstractPolyReport
        implements ResultReport {

    /**
     * 空构造函数
     */
	public AbstractResPolyReport() {
		super();
	}
	

    public ClippedPolyPage getClippedPolyBlock(int index) {
        // The cast assumes the block at that index is a ClippedPolyPage; any other block type
        // throws ClassCastException.
        return (ClippedPolyPage) super.getBlock(index);
    }

    /**
     * 由TemplateReport生成。
     *
     * @param report     当前指定展现的表格模板。
     * @param parameters 参数表。
     */
    public void recalculate(Report report, Map parameters) {
    }

    /**
     * 由TemplateReport生成。
     *
     * @param report     当前指定展现的表格模板。
     * @param parameters 参数表（键值为参数名）。
     * @param lazyCal    是否作延迟预处理。
     * @return 异常链表。
     */
    public List recalculate(Report report, Map parameters, boolean lazyCal) {
        return null;
    }

    /**
     * 设置对应的ResultWorkBook。
     *
     * @param workbook 指定设置对应的ResultWorkBook。
     */
    public void setResultWorkBook(ResultWorkBook workbook) {
        // Kept in the inherited book slot, which getResultWorkBook casts back.
        setBook(workbook);
    }

    /**
     * 返回对应的ResultWorkBook。
     *
     * @return 返回对应的ResultWorkBook。
     */
    public ResultWorkBook getResultWorkBook() {
        return (ResultWorkBook) super.getBook();
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return null;
    }






    /**
     * 根据当前的Report对象,生成分页数据
     * 此处为多态页面生成对应的分页数据生成器并生成
     *
     * @param paperSetting 分页参数设置provider
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        // Pairs each argument position, keyed as a string, with the type passed alongside the
        // arguments below: this report class for position 0 and the paper settings for position 1.
        Map pgClass = new HashMap();
        pgClass.put("0", com.fr.report.poly.AbstractResPolyReport.class);
        pgClass.put("1", PaperSettingProvider.class);

        PageGeneratorProvider pg = (PageGeneratorProvider)StableFactory.createNewObject("PolyReportPageGenerator",new Object[]{this,paperSetting},pgClass);

        // The page set is built from the generator's pages and a false flag, with no type map
        // given.
        return (PageSetProvider) StableFactory.createNewObject("ArrayPageSet",new Object[]{pg.getReportPages(), Boolean.valueOf(false)});
    
    }



}
