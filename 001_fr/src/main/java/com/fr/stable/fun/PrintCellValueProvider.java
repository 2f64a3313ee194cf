package com.fr.stable.fun;

import com.fr.report.cell.CellElement;
import com.fr.stable.script.CalculatorProvider;

/**
 * 打印时改变格子的值, 可以在扩展类中提供
 */
public interface PrintCellValueProvider {

    /**
     * 打印的值
     *
     * @param cellElement 格子
     * @param value       原来要打印的值
     * @param calculator  算子
     * @return 要打印的值
     */
    public Object getCellValue(CellElement cellElement, Object value, CalculatorProvider calculator);
}
