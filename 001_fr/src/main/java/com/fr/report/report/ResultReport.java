/*
 * A report after computation that links back to its ResultWorkBook, can be recomputed from a
 * template report and parameter map while optionally collecting the errors, and splits itself into
 * pages by a paper setting.
 */
package com.fr.report.report;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import java.util.List;
import java.util.Map;

/**
 * 计算后的结果报表.
 */
public interface ResultReport extends Report {
    ResultWorkBook getResultWorkBook();

    void setResultWorkBook(ResultWorkBook resultWorkBook);

    /**
     * 按模板报表重新计算.
     */
    void recalculate(Report report, Map parameterMap);

    /**
     * 按模板报表重新计算, 返回计算中的异常.
     */
    List recalculate(Report report, Map parameterMap, boolean reCalRF);

    /**
     * 按纸张设置分页.
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);
}
