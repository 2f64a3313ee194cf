package com.fr.report.report;

/**
 * 表单的结果报表.
 */
public interface FormECReport extends ResultECReport {
}
