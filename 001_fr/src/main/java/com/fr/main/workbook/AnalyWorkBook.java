/*
 * Result book for data analysis that adds AnalyReport instances by name and returns them by index
 * as Report.
 */
package com.fr.main.workbook;

import com.fr.report.report.AnalyReport;
import com.fr.report.report.Report;

/**
 * 数据分析的结果工作簿.
 */
public interface AnalyWorkBook extends ResultWorkBook {
    void addReport(String name, AnalyReport report);

    Report getAnalyReport(int index);
}
