package com.fr.report.report;

/**
 * 分页预览的结果报表.
 */
public interface PageReport extends ResultReport {
}
