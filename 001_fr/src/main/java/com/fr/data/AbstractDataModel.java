/*
 * Implements row-existence checks and column-name lookup for DataModel on top of the subclass's
 * getRowCount, getColumnCount and getColumnName.
 */
package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * 数据模型的共同部分: 按行数判断有没有某行, 按列名找列.
 */
public abstract class AbstractDataModel implements DataModel {

    /**
     * 第rowIndex行是否存在.
     */
    public boolean hasRow(int rowIndex) throws TableDataException {
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    /**
     * 列名对应的列序号(先按原样再不分大小写比较), 没有时为-1.
     */
    public int getColumnIndex(String columnName) throws TableDataException {
        if (columnName == null) {
            return -1;
        }
        int count = getColumnCount();
        // The exact-match pass runs first so it wins over an earlier case-insensitive match: with
        // columns "Name" and "name", looking up "name" returns 1, not 0.
        for (int i = 0; i < count; i++) {
            if (columnName.equals(getColumnName(i))) {
                return i;
            }
        }
        for (int i = 0; i < count; i++) {
            if (columnName.equalsIgnoreCase(getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }
}
