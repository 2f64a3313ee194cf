/*
 * Returns the default clipped page of a report page only when that page can be read cell by cell,
 * so exporters treat a null result as a page they cannot export by cell.
 */
package com.fr.io.core;

import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.elementcase.ElementGetter;

/**
 * 导出时按页取单元格的工具
 */
public class ExporterUtils {

    private ExporterUtils() {
    }

    /**
     * 页中可以按单元格导出的部分: 页的默认裁剪页, 它要能按单元格取值(ElementGetter)
     *
     * @param page 页
     * @return 裁剪页, 页为null或不能按单元格取值时为null
     */
    public static ClippedPageProvider support(ReportPageProvider page) {
        if (page == null) {
            return null;
        }
        ClippedPageProvider clipped = page.getDefaultPage();
        // Callers cast the result to ElementGetter, and this check is what makes that cast valid.
        return clipped instanceof ElementGetter ? clipped : null;
    }
}
