package com.fr.report.report;

import com.fr.report.elementcase.AnalyElementCase;

/**
 * 单元格式的数据分析结果报表.
 */
public interface AnalyECReport extends AnalyReport, ResultECReport, AnalyElementCase {
}
