/*
 * Keeps the given list of Object[] rows as it is and reads cells straight from it.
 */
package com.fr.data.impl.storeproc;

import com.fr.general.data.TableDataException;

import java.util.List;

/**
 * 各行保存在内存中的存储过程结果, 每行是一个Object[].
 */
public class MemCachedProcedureDataModel extends ProcedureDataModel {
    private List rowList;

    public MemCachedProcedureDataModel(List rowList, String[] columnNames, String name) {
        super(columnNames, name);
        this.rowList = rowList;
    }

    public int getRowCount() throws TableDataException {
        // A null list reports zero rows.
        return rowList == null ? 0 : rowList.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        Object[] row = (Object[]) rowList.get(rowIndex);
        // A column past the row's length gives null; a bad rowIndex throws from List.get.
        return columnIndex >= 0 && columnIndex < row.length ? row[columnIndex] : null;
    }

    public void release() throws Exception {
    }
}
