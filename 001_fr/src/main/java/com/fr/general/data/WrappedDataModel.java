/*
 * DataModel that wraps another model, which can be read and replaced.
 */
package com.fr.general.data;

/**
 * 包着另一个数据的数据
 */
public interface WrappedDataModel extends DataModel {

    public void setInnerDataModel(DataModel dataModel);

    public DataModel getInnerDataModel();
}
