/*
 * Result book for data entry that adds reports by name and returns them by index, typed as
 * WriteECReport.
 */
package com.fr.main.workbook;

import com.fr.report.report.WriteECReport;

/**
 * 填报的结果工作簿.
 */
public interface WriteWorkBook extends ResultWorkBook {
    void addReport(String reportName, WriteECReport report);

    WriteECReport getWriteReport(int index);
}
