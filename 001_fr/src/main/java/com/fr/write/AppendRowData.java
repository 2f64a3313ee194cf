/*
 * Read-only holder for the outcome of inserting rows or columns in a write report. The constructor
 * stores its four arguments, and the getters return them unchanged.
 */
package com.fr.write;

import com.fr.stable.ColumnRow;

/**
 * 插入行的结果: 插入的行数, 方向, 插入时所在的格子, 插入后第一个可编辑的格子.
 */
public class AppendRowData {
    private int insertRowCount;
    private int director;
    private ColumnRow appendCell;
    private ColumnRow feCell;

    /**
     * Nothing is checked here: counts, direction and null cells are kept exactly as passed.
     */
    public AppendRowData(int insertRowCount, int director, ColumnRow appendCell, ColumnRow feCell) {
        this.insertRowCount = insertRowCount;
        this.director = director;
        this.appendCell = appendCell;
        this.feCell = feCell;
    }

    public int getInsertRowCount() {
        return insertRowCount;
    }

    /**
     * 扩展方向: 0 纵向(插入行), 1 横向(插入列).
     */
    public int getDirector() {
        return director;
    }

    public ColumnRow getAppendCell() {
        return appendCell;
    }

    /**
     * 第一个可编辑的格子, 没有时为 null.
     */
    public ColumnRow getFeCell() {
        return feCell;
    }
}
