/*
 * Edits are made through setValueAt by row and column, and store persists them, so store comes
 * after the edits.
 */
package com.fr.web.platform.dataModel;

import com.fr.general.data.TableDataException;

/**
 * 可以由表单提交修改并保存的数据
 */
public interface FormSubmitJob {

    public void setValueAt(int rowIndex, int columnIndex, Object value) throws TableDataException;

    /**
     * 保存修改
     */
    public void store() throws Exception;
}
