/*
 * Passes the column count, column names, row count, cell values and release calls straight through
 * to an inner data model. The inner model can be swapped after construction with
 * setInnerDataModel. Subclasses inherit these pass-through reads and can reach the wrapped model
 * directly through the protected field.
 */
package com.fr.data.index;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.WrappedDataModel;

public abstract class AbstractWrappedDataModel extends AbstractDataModel implements WrappedDataModel {
    /**
     * Protected so subclasses can read or compare the current inner model without going through
     * the getter.
     */
    protected DataModel dataModel;

    public AbstractWrappedDataModel(DataModel dataModel){
        // Goes through the setter rather than assigning the field, so a subclass that overrides
        // setInnerDataModel also sees the initial model.
        this.setInnerDataModel(dataModel);
    }


    @Override
    public void setInnerDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }

    @Override
    public DataModel getInnerDataModel() {
        return this.dataModel;
    }

    @Override
    public int getColumnCount() throws TableDataException {
        return this.dataModel.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        return this.dataModel.getColumnName(columnIndex);
    }

    @Override
    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return this.dataModel.getValueAt(rowIndex,columnIndex);
    }

    @Override
    public void release() throws Exception {
        this.dataModel.release();
    }


}
