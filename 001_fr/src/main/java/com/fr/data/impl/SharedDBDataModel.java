/*
 * Wraps a database data model shared by several users and passes every read straight to it.
 * Releasing a wrapper removes only that wrapper's registration, then asks the inner model to
 * destroy itself. The inner model may decline while other wrappers remain.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;

/**
 * 多个报表共用的一个数据库数据模型的引用. 释放时只注销自己, 最后一个引用释放后才释放数据.
 */
public class SharedDBDataModel extends AbstractDataModel {
    private AbstractDBDataModel dataModel;

    public SharedDBDataModel(AbstractDBDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public AbstractDBDataModel getInnerDataModel() {
        return dataModel;
    }

    public int getColumnCount() throws TableDataException {
        return dataModel.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return dataModel.getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        return dataModel.hasRow(rowIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return dataModel.getValueAt(rowIndex, columnIndex);
    }

    public void release() throws Exception {
        // Unregistering first means tryDestroy sees the remaining references without this one.
        dataModel.unRegister(this);
        dataModel.tryDestroy();
    }
}
