/*
 * Contract for a grid in which a cell covers a row and column span from its origin and is returned
 * at every covered position. Besides add, get and remove, it offers region iterators and row or
 * column insertion and removal. recalculate must be called after a cell's position or span has
 * been changed outside the grid.
 */
package com.fr.report.cellcase;

import com.fr.report.cell.CellElement;
import java.io.Serializable;
import java.util.Iterator;

/**
 * 单元格网格. 一个格子占据从它的位置开始的跨行跨列区域, 区域中任一位置都取到这个格子.
 */
public interface CellCase extends Cloneable, Serializable {
    /**
     * 放入格子. override 为 true 时先删掉与它区域重叠的格子, 否则重叠的位置保留原来的格子.
     */
    void add(CellElement cell, boolean override);

    /**
     * 占据这个位置的格子, 没有时为 null.
     */
    CellElement get(int column, int row);

    boolean remove(CellElement cell);

    CellElement remove(int column, int row);

    void removeAll();

    int getColumnCount();

    int getRowCount();

    /**
     * 按行遍历所有格子, 每个格子一次.
     */
    Iterator cellIterator();

    /**
     * 与这一行相交的格子.
     */
    Iterator getRow(int rowIndex);

    /**
     * 与这一列相交的格子.
     */
    Iterator getColumn(int columnIndex);

    /**
     * 与区域相交的格子, 每个格子一次.
     */
    Iterator intersect(int column, int row, int width, int height);

    void insertRow(int rowIndex);

    void removeRow(int rowIndex);

    void insertColumn(int columnIndex);

    void removeColumn(int columnIndex);

    /**
     * 格子的位置或跨度在外面被改过后, 按格子自己的位置重新放一遍.
     */
    void recalculate();

    Object clone() throws CloneNotSupportedException;
}
