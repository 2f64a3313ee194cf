/*
 * Read access to report settings and page attributes, both returned as provider interfaces.
 */
package com.fr.page;

/**
 * 可取得报表设置和分页属性的对象.
 */
public interface PageAttributeGetter {
    ReportSettingsProvider getReportSettings();

    ReportPageAttrProvider getReportPageAttr();
}
