/*
 * Joins several data models into one by taking every combination of their rows and placing their
 * columns side by side, optionally filtered by a condition. The kept combination numbers are
 * computed on first row access and cached until release. Each value is found by decoding a
 * combination number into one row per model and then finding the model that owns the requested
 * column.
 */
package com.fr.data.impl;

import com.fr.cache.list.IntList;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

/**
 * 几个数据模型的组合: 各模型的行两两组合(笛卡尔积), 列为各模型的列依次排开;
 * 有条件时只留下满足条件的组合.
 */
public class DecoratedDataModel extends AbstractDataModel {
    private DataModel[] models;
    private String[] names;
    private Condition condition;
    private Calculator calculator;
    /**
     * 留下的组合在全部组合中的序号.
     */
    private int[] rows;

    public DecoratedDataModel(DataModel[] models, String[] names, Condition condition, Calculator calculator) {
        // A null array becomes empty, which gives zero rows and zero columns.
        this.models = models == null ? new DataModel[0] : models;
        this.names = names;
        this.condition = condition;
        this.calculator = calculator;
    }

    /**
     * 全部组合的个数.
     */
    private int productCount() throws TableDataException {
        // With no models there are no combinations at all, rather than a single empty one.
        if (models.length == 0) {
            return 0;
        }
        int count = 1;
        for (int i = 0; i < models.length; i++) {
            // Any model with zero rows makes the product zero; models of 3 and 0 rows give 0
            // combinations.
            count *= models[i].getRowCount();
        }
        return count;
    }

    /**
     * Synchronized so that concurrent first accesses compute and cache the list once.
     */
    private synchronized int[] rows() throws TableDataException {
        if (rows == null) {
            int count = productCount();
            if (condition == null) {
                rows = IntList.range(count);
            } else {
                // The condition sees a model over all combinations with the same columns as
                // callers see, and returns the combination numbers it keeps, which getValueAt then
                // maps through.
                rows = condition.evalTableData(new AbstractDataModel() {
                    public int getColumnCount() throws TableDataException {
                        return DecoratedDataModel.this.getColumnCount();
                    }

                    public String getColumnName(int columnIndex) throws TableDataException {
                        return DecoratedDataModel.this.getColumnName(columnIndex);
                    }

                    public int getRowCount() throws TableDataException {
                        return productCount();
                    }

                    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
                        return productValueAt(rowIndex, columnIndex);
                    }

                    public void release() {
                    }
                }, null, 0, calculator);
            }
        }
        return rows;
    }

    /**
     * 第product个组合中第column列的值: 第一个模型的行变化最慢.
     */
    private Object productValueAt(int product, int column) throws TableDataException {
        int[] indices = new int[models.length];
        int rest = product;
        // Decodes from the last model like mixed-radix digits: with models of 2 and 3 rows,
        // combination 4 gives 4 % 3 = 1 for the second model, then 4 / 3 = 1 and 1 % 2 = 1 for the
        // first, so rows (1, 1).
        for (int i = models.length - 1; i >= 0; i--) {
            int count = models[i].getRowCount();
            indices[i] = rest % count;
            rest /= count;
        }
        // Columns are found by subtracting each model's column count; with 2 and 3 columns, column
        // 3 becomes column 1 of the second model, and an index past the end gives null.
        for (int i = 0; i < models.length; i++) {
            int columnCount = models[i].getColumnCount();
            if (column < columnCount) {
                return models[i].getValueAt(indices[i], column);
            }
            column -= columnCount;
        }
        return null;
    }

    public int getColumnCount() throws TableDataException {
        int count = 0;
        for (int i = 0; i < models.length; i++) {
            count += models[i].getColumnCount();
        }
        return count;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        for (int i = 0; i < models.length; i++) {
            int columnCount = models[i].getColumnCount();
            if (columnIndex < columnCount) {
                return models[i].getColumnName(columnIndex);
            }
            columnIndex -= columnCount;
        }
        return null;
    }

    public int getRowCount() throws TableDataException {
        return rows().length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return productValueAt(rows()[rowIndex], columnIndex);
    }

    public void release() throws Exception {
        for (int i = 0; i < models.length; i++) {
            models[i].release();
        }
        // Clearing rows makes the kept combinations be computed again on the next access.
        rows = null;
    }
}
