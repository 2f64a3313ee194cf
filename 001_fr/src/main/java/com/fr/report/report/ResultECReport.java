package com.fr.report.report;

import com.fr.report.elementcase.ResultElementCase;

/**
 * 单元格式的结果报表.
 */
public interface ResultECReport extends ResultReport, ResultElementCase {
}
