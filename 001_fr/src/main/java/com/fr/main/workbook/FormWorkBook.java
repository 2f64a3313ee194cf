/*
 * Result book for forms that accepts FormECReport instances under a name.
 */
package com.fr.main.workbook;

import com.fr.report.report.FormECReport;

/**
 * 表单的结果工作簿.
 */
public interface FormWorkBook extends ResultWorkBook {
    void addReport(String name, FormECReport report);
}
