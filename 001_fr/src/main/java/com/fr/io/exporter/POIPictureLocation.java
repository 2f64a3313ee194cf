/*
 * Holds where a floating element sits on an Excel sheet: the cells holding its top-left and
 * bottom-right corners, and its offsets inside those cells. All values are set once in the
 * constructor and exposed only through getters, so an instance cannot change after it is built.
 */
package com.fr.io.exporter;

/**
 * 悬浮元素在Excel中的位置: 左上角和右下角所在的单元格(列, 行)以及在单元格内的偏移(POI锚点的单位)
 */
public class POIPictureLocation {

    /**
     * Offsets inside the top-left cell, in POI anchor units.
     */
    private int first_cell_x;
    private int first_cell_y;
    /**
     * Offsets inside the bottom-right cell, in POI anchor units.
     */
    private int second_cell_x;
    private int second_cell_y;
    /**
     * The corner cells' columns are stored as short and their rows as int.
     */
    private short first_cell_col;
    private int first_cell_row;
    private short second_cell_col;
    private int second_cell_row;

    public POIPictureLocation(int first_cell_x, int first_cell_y, int second_cell_x, int second_cell_y,
                              short first_cell_col, int first_cell_row, short second_cell_col, int second_cell_row) {
        this.first_cell_x = first_cell_x;
        this.first_cell_y = first_cell_y;
        this.second_cell_x = second_cell_x;
        this.second_cell_y = second_cell_y;
        this.first_cell_col = first_cell_col;
        this.first_cell_row = first_cell_row;
        this.second_cell_col = second_cell_col;
        this.second_cell_row = second_cell_row;
    }

    public int getFirst_cell_x() {
        return first_cell_x;
    }

    public int getFirst_cell_y() {
        return first_cell_y;
    }

    public int getSecond_cell_x() {
        return second_cell_x;
    }

    public int getSecond_cell_y() {
        return second_cell_y;
    }

    public short getFirst_cell_col() {
        return first_cell_col;
    }

    public int getFirst_cell_row() {
        return first_cell_row;
    }

    public short getSecond_cell_col() {
        return second_cell_col;
    }

    public int getSecond_cell_row() {
        return second_cell_row;
    }
}
