/*
 * Base for one stored-procedure result: it holds a name and the column names, and subclasses
 * supply the rows through getRowCount and getValueAt. trans2TableData copies the whole result
 * through those methods, so it works the same for the memory and disk subclasses.
 */
package com.fr.data.impl.storeproc;

import com.fr.data.AbstractDataModel;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储过程返回的一个结果(结果集或输出参数): 名字, 列名和各行.
 */
public abstract class ProcedureDataModel extends AbstractDataModel {
    protected String name;
    protected String[] columnNames;

    protected ProcedureDataModel(String[] columnNames, String name) {
        // Null column names become an empty array, so getColumnCount gives 0.
        this.columnNames = columnNames == null ? new String[0] : columnNames;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 所有列名.
     */
    public String[] getColumnName() {
        return columnNames;
    }

    public int getColumnCount() throws TableDataException {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        // An index out of range throws ArrayIndexOutOfBoundsException; there is no generated name
        // here.
        return columnNames[columnIndex];
    }

    /**
     * 把列和各行复制到内置数据集中.
     */
    public void trans2TableData(EmbeddedTableData tableData) throws TableDataException {
        int columnCount = getColumnCount();
        for (int c = 0; c < columnCount; c++) {
            // Every column is added with type Object, with no type detection.
            tableData.addColumn(getColumnName(c), Object.class);
        }
        // The row count is read once, before the loop starts.
        for (int r = 0, rowCount = getRowCount(); r < rowCount; r++) {
            List row = new ArrayList(columnCount);
            for (int c = 0; c < columnCount; c++) {
                row.add(getValueAt(r, c));
            }
            tableData.addRow(row);
        }
    }
}
