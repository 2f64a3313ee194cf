/*
 * Base for one-row data models backed by a PlatFormData of named values. The constructor calls the
 * subclass's loadData to fill it, and column i is the i-th value put. setValueAt changes a value
 * in place, and store hands the whole PlatFormData to the subclass's store to save.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRContext;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;

/**
 * 取各种数据的Model
 */
public abstract class AbstractPlatformDataModel implements DataModel, FormSubmitJob {
	private PlatFormData formdata = new PlatFormData();

	/**
	 * loadData runs before subclass field initializers, so it must not rely on subclass instance
	 * fields. A JSONException is logged and keeps whatever was put before it.
	 */
	public AbstractPlatformDataModel() {
		try {
			loadData(formdata);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	protected abstract void loadData (PlatFormData formdata) throws JSONException;

	public void release() throws Exception {
	}

	public int getRowCount() throws TableDataException {
		return 1;
	}

	public boolean hasRow(int rowIndex) throws TableDataException {
		return rowIndex == 0;
	}

	public int getColumnCount() throws TableDataException {
		return formdata.size();
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		return formdata.getNameIndex(columnIndex);
	}

	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		// Only row 0 exists; other rows read as null, and writes to them are ignored.
		if (rowIndex != 0) {
			return null;
		}
		try {
			return formdata.getDataIndex(columnIndex);
		} catch (Exception e) {
			// The new exception carries the original message and the original's cause, not the
			// original exception itself.
			throw new TableDataException(e.getMessage(), e.getCause());
		}
	}

	public void setValueAt(int rowIndex, int columnIndex, Object value) throws TableDataException {
		if (rowIndex != 0) {
			return;
		}
		formdata.setValueIndex(columnIndex, value);
	}

	public void store() throws Exception {
		store(formdata);
	}

	protected abstract void store(PlatFormData formdata) throws Exception;
}
