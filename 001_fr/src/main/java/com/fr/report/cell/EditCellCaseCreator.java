/*
 * Singleton factory for cells submitted while analysis results are edited. Each submitted cell is
 * compared with the stored cell through checkDirtyValueAndStyle, which updates only what differs,
 * or adds a new view cell when no cell is stored.
 */
package com.fr.report.cell;

import com.fr.general.ComparatorUtils;
import com.fr.report.report.AnalyECReport;

/**
 * 创建编辑(在线修改分析结果)时前台提交的格子: 读出提交的值和样式后, 与保存着的格子比较并写回.
 */
public class EditCellCaseCreator implements CellElementCaseCreator {
    private static final EditCellCaseCreator INSTANCE = new EditCellCaseCreator();

    public static EditCellCaseCreator getInstance() {
        return INSTANCE;
    }

    private EditCellCaseCreator() {
    }

    public CellElement createCellElement() {
        return new EditCellELement();
    }

    /**
     * 前台提交的格子.
     */
    public static class EditCellELement extends DefaultPageCellElement {
        private static final long serialVersionUID = 1L;

        /**
         * 值或样式与保存着的格子不同时, 改保存着的格子. 保存着的格子不存在时加一个.
         */
        public void checkDirtyValueAndStyle(AnalyCellElement storedCell, AnalyECReport storedReport) {
            // With no stored cell, a view cell copying this cell's position, spans, value and
            // style is added, and the value and style comparisons are skipped.
            if (storedCell == null) {
                DefaultViewCellElement cell = new DefaultViewCellElement(getColumn(), getRow(), getColumnSpan(), getRowSpan(), getValue());
                cell.setStyle(getStyle());
                storedReport.addCellElement(cell, false);
                return;
            }
            // Value and style are checked separately, so a change to the style alone leaves the
            // stored value untouched.
            if (!ComparatorUtils.equals(storedCell.getValue(), getValue())) {
                storedCell.setValue(getValue());
            }
            if (!ComparatorUtils.equals(storedCell.getStyle(), getStyle())) {
                storedCell.setStyle(getStyle());
            }
        }
    }
}
