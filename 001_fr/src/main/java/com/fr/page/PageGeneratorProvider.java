/*
 * AbstractECPageGenerator implements this and returns every page of one report.
 */
package com.fr.page;

/**
 * 按纸张设置把一个结果报表分成若干页.
 */
public interface PageGeneratorProvider {
    ReportPageProvider[] getReportPages();
}
