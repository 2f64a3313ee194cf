/*
 * Read-only contract for tabular data with indexed columns and rows, plus one shared instance that
 * stands for no data.
 */
package com.fr.general.data;

/**
 * 二维的数据: 列名和按行列取的值
 */
public interface DataModel {

    /**
     * 没有行也没有列的数据
     */
    public static final DataModel EMPTY_DATAMODEL = new DataModel() {
        // Reports zero columns, so every column index passed to the methods below is out of range.
        public int getColumnCount() {
            return 0;
        }

        // Every lookup fails with TableDataException rather than returning null, since no column
        // exists.
        public String getColumnName(int columnIndex) throws TableDataException {
            throw new TableDataException("Column " + columnIndex + " does not exist.");
        }

        // Always false, so row-by-row readers stop at the first row.
        public boolean hasRow(int rowIndex) {
            return false;
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
            throw new TableDataException("Row " + rowIndex + " does not exist.");
        }

        // Holds nothing, so there is nothing to free and repeated calls do nothing.
        public void release() {
        }
    };

    public int getColumnCount() throws TableDataException;

    public String getColumnName(int columnIndex) throws TableDataException;

    /**
     * 第rowIndex行是否存在; 逐行读取的数据用它判断而不用先算行数
     */
    public boolean hasRow(int rowIndex) throws TableDataException;

    public int getRowCount() throws TableDataException;

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    /**
     * 释放占用的资源(连接等)
     */
    public void release() throws Exception;
}
