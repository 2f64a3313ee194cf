/*
 * Result book for paged preview that adds and returns reports typed as PageReport.
 */
package com.fr.main.workbook;

import com.fr.report.report.PageReport;

/**
 * 分页预览的结果工作簿.
 */
public interface PageWorkBook extends ResultWorkBook {
    void addReport(String name, PageReport report);

    PageReport getPageReport(int index);
}
