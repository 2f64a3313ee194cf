package com.fr.stable.fun;

import com.fr.report.cell.CellElement;
import com.fr.stable.script.CalculatorProvider;

/**
 * 导出Excel时改变格子的值, 可以在扩展类中提供
 */
public interface ExcelExportCellValueProvider {

    /**
     * 导出的值
     *
     * @param cellElement 格子
     * @param value       原来要导出的值
     * @param calculator  算子
     * @return 要导出的值
     */
    public Object getCellValue(CellElement cellElement, Object value, CalculatorProvider calculator);
}
