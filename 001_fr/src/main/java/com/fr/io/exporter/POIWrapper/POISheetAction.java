package com.fr.io.exporter.POIWrapper;

/**
 * Excel工作表的操作
 */
public interface POISheetAction {

    public void setVerticallyCenter(boolean value);

    /**
     * 页边距
     *
     * @param margin 哪一边: 0左, 1右, 2上, 3下
     * @param size   英寸
     */
    public void setMargin(short margin, double size);

    public void setColumnBreak(short column);

    public void setRowBreak(int row);
}
