/*
 * A report in a template: execute turns it into a ResultReport, and it also exposes its owning
 * TemplateWorkBook and the sheet's privilege control.
 */
package com.fr.report.report;

import com.fr.main.TemplateWorkBook;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.stable.Actor;
import java.util.Map;

/**
 * 模板中的报表, 执行后得到结果报表.
 */
public interface TemplateReport extends Report {
    /**
     * 按参数和执行方式(分页, 填报, 分析...)执行, 得到结果报表.
     */
    ResultReport execute(Map parameterMap, Actor actor);

    TemplateWorkBook getTemplateWorkBook();

    void setTemplateWorkBook(TemplateWorkBook templateWorkBook);

    WorkSheetPrivilegeControl getWorkSheetPrivilegeControl();
}
