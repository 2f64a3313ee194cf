/*
 * Gives submit code access to the write cells of the report being submitted, both by position and
 * by iteration.
 */
package com.fr.write;

import com.fr.report.cell.WriteCellElement;
import java.util.Iterator;

/**
 * 提交数据时的报表: 按位置取填报格子. 提交时它放在计算器属性 DMLReport.class 中.
 */
public interface DMLReport {
    WriteCellElement getWriteCellElement(int column, int row);

    Iterator cellIterator();
}
