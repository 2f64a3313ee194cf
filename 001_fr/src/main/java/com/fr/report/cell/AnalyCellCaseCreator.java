/*
 * Stateless singleton factory that returns a new DefaultViewCellElement on each call, so analysis
 * result grids are filled with view cells.
 */
package com.fr.report.cell;

/**
 * 创建数据分析结果格子.
 */
public class AnalyCellCaseCreator implements CellElementCaseCreator {
    private static final AnalyCellCaseCreator INSTANCE = new AnalyCellCaseCreator();

    public static AnalyCellCaseCreator getInstance() {
        return INSTANCE;
    }

    private AnalyCellCaseCreator() {
    }

    public CellElement createCellElement() {
        return new DefaultViewCellElement();
    }
}
