package com.fr.data.impl.storeproc;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

/**
 * 存储过程返回的一个结果(结果集或输出参数): 名字, 列名和各行.
 */
public abstract class ProcedureDataModel extends AbstractDataModel {
    protected String name;
    protected String[] columnNames;

    protected ProcedureDataModel(String[] columnNames, String name) {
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
        return columnNames[columnIndex];
    }
}
