/*
 * Interface for an editable template book. Reports can be added, replaced or removed by index or
 * by name, and parameters can be gathered and given default values. execute turns the template, a
 * parameter map and an Actor into a ResultWorkBook.
 */
package com.fr.main;

import com.fr.base.Parameter;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.Actor;
import java.util.Map;

/**
 * 模板工作簿. 执行后得到结果工作簿.
 */
public interface TemplateWorkBook extends FineBook {
    /**
     * 按参数和执行方式执行所有报表.
     */
    ResultWorkBook execute(Map parameterMap, Actor actor);

    void addReport(TemplateReport report);

    void addReport(String name, TemplateReport report);

    void setReport(int index, TemplateReport report);

    void setReport(int index, String name, TemplateReport report);

    TemplateReport getTemplateReport(int index);

    /**
     * These give a typed view of the report at an index; the WorkBook implementation returns null
     * when the report is not of that type.
     */
    ECReport getElementCaseReport(int index);

    WorkSheet getTemplateElementCaseReport(int index);

    int getReportIndex(TemplateReport report);

    void removeReport(String name);

    void removeReport(int index);

    void removeReports();

    /**
     * 模板中所有的参数(报表参数与数据集参数).
     */
    Parameter[] getParameters();

    /**
     * 把参数值放入模板参数的默认值中.
     */
    void apply4Parameters(Map parameterMap);

    ReportParameterAttr getReportParameterAttr();

    void setReportParameterAttr(ReportParameterAttr reportParameterAttr);
}
