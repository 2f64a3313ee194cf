/*
 * A cell-based report that exposes its paper setting, lets its CellCase be replaced and
 * re-indexed, caches or releases cell elements with the given pool limits, removes float elements
 * and can be cloned.
 */
package com.fr.report.report;

import com.fr.page.PaperSettingProvider;
import com.fr.report.cell.FloatElement;
import com.fr.report.cellcase.CellCase;
import com.fr.report.elementcase.ElementCase;

/**
 * 单元格式报表.
 */
public interface ECReport extends Report, ElementCase {
    PaperSettingProvider getPaperSetting();

    void setCellCase(CellCase cellCase);

    /**
     * 重新整理单元格(行列索引).
     */
    void recalculateCellCase();

    void cacheCellElement(int maxCount, int activePoolCount, boolean cacheFirst);

    void releaseCellElementCache();

    boolean removeFloatElement(FloatElement floatElement);

    Object clone() throws CloneNotSupportedException;
}
