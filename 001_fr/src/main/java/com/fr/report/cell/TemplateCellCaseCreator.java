/*
 * Stateless singleton factory that returns a new DefaultTemplateCellElement at (0,0), with a span
 * of 1 by 1 and no value, on every call.
 */
package com.fr.report.cell;

/**
 * 创建模板格子.
 */
public class TemplateCellCaseCreator implements CellElementCaseCreator {
    private static final TemplateCellCaseCreator INSTANCE = new TemplateCellCaseCreator();

    public static TemplateCellCaseCreator getInstance() {
        return INSTANCE;
    }

    private TemplateCellCaseCreator() {
    }

    public CellElement createCellElement() {
        return new DefaultTemplateCellElement();
    }
}
