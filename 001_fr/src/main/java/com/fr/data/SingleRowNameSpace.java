/*
 * Name space that the calculator queries through getVariable; setRowIndex and setCurrentValue
 * change the row and value that later lookups on the same instance see.
 */
package com.fr.data;

import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * 数据模型中一行的命名空间: 列名(不分大小写)取该行这一列的值, "$$$"取当前值.
 * 行号可以移动, 以便逐行计算同一个公式.
 */
public class SingleRowNameSpace extends AbstractNameSpace {
    private static final String CURRENT_VALUE = "$$$";

    private DataModel dataModel;
    private int rowIndex;
    private Object currentValue;

    public SingleRowNameSpace(DataModel dataModel, int rowIndex, Object currentValue) {
        this.dataModel = dataModel;
        this.rowIndex = rowIndex;
        this.currentValue = currentValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public Object getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        // Variable names that are not strings are not resolved here.
        if (!(var instanceof String)) {
            return null;
        }
        String name = (String) var;
        // "$$$" is checked before the model, so it answers even with a null model or a negative
        // row.
        if (CURRENT_VALUE.equals(name)) {
            return currentValue;
        }
        if (dataModel == null || rowIndex < 0) {
            return null;
        }
        try {
            int count = dataModel.getColumnCount();
            // Scans columns in order and takes the first case-insensitive match; a name matching
            // no column, or a failure reading the model, which is logged, yields null.
            for (int i = 0; i < count; i++) {
                if (name.equalsIgnoreCase(dataModel.getColumnName(i))) {
                    return dataModel.getValueAt(rowIndex, i);
                }
            }
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return null;
    }
}
