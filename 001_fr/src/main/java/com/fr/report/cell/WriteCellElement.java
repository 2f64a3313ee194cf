/*
 * Data-entry result cell contract: present value setting, original value, delete and new-insert
 * flags, plus widget, present and WriteCellAble access.
 */
package com.fr.report.cell;

import com.fr.stable.write.WriteCellAble;

/**
 * 填报结果中的单元格, 记录原值以及是否被删除.
 */
public interface WriteCellElement extends ResultCellElement, WidgetAttrElem, DynamicAttrElem, WriteCellAble {
    /**
     * 按形态转换后设置显示值.
     */
    void setPresentValue(Object presentValue);

    Object getOriValue();

    void setOriValue(Object oriValue);

    boolean isDel();

    void setDel(boolean del);

    /**
     * 是否是填报时新插入的行中的格子.
     */
    boolean isNewInsert();

    void setNewInsert(boolean newInsert);
}
