package com.fr.data.impl;

import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果按需读入内存的数据模型: 取第n行时才从结果集读到第n行, 读完后关闭连接.
 * maxMemRowCount为查询给定的内存行数上限, 结果的行都保存在内存中.
 */
public class MemCachedDBDataModel extends AbstractDBDataModel {
    private int maxMemRowCount;
    /**
     * 已读入的行, 第i个为第firstRow + i行.
     */
    private transient List rows;
    private transient int firstRow;
    /**
     * 为true时只保留最后读入的一行(按顺序逐行取数时用).
     */
    protected boolean keepLastRowOnly = false;

    public MemCachedDBDataModel(Connection database, String sql, int maxMemRowCount) {
        super(database, sql);
        this.maxMemRowCount = maxMemRowCount;
    }

    public int getMaxMemRowCount() {
        return maxMemRowCount;
    }

    protected void initRowValueStatus() {
        rows = new ArrayList();
        firstRow = 0;
    }

    private int loadedRowCount() {
        return rows == null ? 0 : firstRow + rows.size();
    }

    /**
     * 读到第row行为止, row小于0时读完全部结果.
     */
    private synchronized void loadTo(final int row) throws TableDataException {
        if (rows != null && (isCheckRowOver() || (row >= 0 && loadedRowCount() > row))) {
            return;
        }
        try {
            iterateResultSet(new IterateResultSetListener() {
                private Object[] current;

                public void init() {
                }

                public boolean beforeGetValuesbyRowIndex(int columnCount) {
                    current = new Object[columnCount];
                    return true;
                }

                public void afterGetValueByColumnRowIndex(Object value, int columnIndex) {
                    current[columnIndex] = value;
                }

                public void exceptionOnGetValueByColumnRowIndex(int columnIndex) {
                    current[columnIndex] = null;
                }

                public boolean checkLastAndBreak() {
                    return false;
                }

                public boolean afterGetValuesByRowIndex() {
                    if (keepLastRowOnly && !rows.isEmpty()) {
                        firstRow += rows.size();
                        rows.clear();
                    }
                    rows.add(current);
                    return row >= 0 && loadedRowCount() > row;
                }

                public void afterIterator() {
                }
            });
        } catch (TableDataException e) {
            throw e;
        } catch (Exception e) {
            throw new TableDataException(e.getMessage(), e);
        }
    }

    public int getRowCount() throws TableDataException {
        if (keepLastRowOnly) {
            int count = shortcutGetRowCount();
            if (count >= 0) {
                return count;
            }
        }
        loadTo(-1);
        return loadedRowCount();
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        if (rowIndex < 0) {
            return false;
        }
        loadTo(rowIndex);
        return rowIndex < loadedRowCount();
    }

    /**
     * 第rowIndex行第columnIndex列的值, 没有这一行时为null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (!hasRow(rowIndex)) {
            return null;
        }
        if (rowIndex < firstRow) {
            throw new TableDataException("Row " + rowIndex + " has been released.");
        }
        return ((Object[]) rows.get(rowIndex - firstRow))[columnIndex];
    }

    public void release() throws java.sql.SQLException {
        synchronized (this) {
            super.release();
            rows = null;
            firstRow = 0;
        }
    }
}
