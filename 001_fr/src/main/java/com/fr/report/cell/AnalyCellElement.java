/*
 * Contract for analysis result cells: the box element, getLeftNE and getUpNE, indexed child cells,
 * analysis and sort type, and read-write filter state.
 */
package com.fr.report.cell;

import com.fr.report.core.cal.BoxElement;
import com.fr.report.core.cal.NE;

/**
 * 数据分析(查看)结果中的单元格, 记录它所在的扩展盒子以及过滤, 排序状态.
 */
public interface AnalyCellElement extends ResultCellElement, WidgetAttrElem, NE {
    BoxElement getBoxElement();

    NE getLeftNE();

    NE getUpNE();

    int getSonBoxCESize();

    AnalyCellElement getSonBoxCE(int i);

    int getAnalysisType();

    int getSortType();

    int getFlState();

    void setFlState(int flState);

    boolean isSelfFilter();

    void setSelfFilter(boolean selfFilter);
}
