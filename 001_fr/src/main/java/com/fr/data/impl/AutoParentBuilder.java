/*
 * Finds a row's parent from code prefixes when the data has no parent column. The mark column's
 * values are read once as strings into a cached array. Each lookup scans that array for the
 * longest strictly shorter value that prefixes the row's own value. Setting the data model or the
 * column drops the cache, so the next lookup reads the values again.
 */
package com.fr.data.impl;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * 没有父标识列时, 从标识的编码找父节点: 一行的父节点是标识为它的最长前缀的那一行,
 * 如 "0102" 的父节点是 "01".
 */
public class AutoParentBuilder {
    private DataModel dataModel;
    private int markField;
    private String[] ids;

    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
        this.ids = null;
    }

    public void setMarkField(int markField) {
        this.markField = markField;
        this.ids = null;
    }

    private void initIds() throws TableDataException {
        if (ids != null) {
            return;
        }
        int rowCount = dataModel.getRowCount();
        ids = new String[rowCount];
        for (int r = 0; r < rowCount; r++) {
            Object value = dataModel.getValueAt(r, markField);
            ids[r] = value == null ? null : value.toString();
        }
    }

    /**
     * 第row行的父标识, 没有时为null.
     */
    public String getParentId(int row) throws TableDataException {
        initIds();
        String id = ids[row];
        if (id == null) {
            return null;
        }
        String parent = null;
        // With ids 01, 0102 and 010203, row 010203 gets 0102 because it is the longer prefix;
        // values of equal length, including duplicates, never qualify.
        for (int r = 0; r < ids.length; r++) {
            String other = ids[r];
            if (other != null && other.length() < id.length() && id.startsWith(other)
                    && (parent == null || other.length() > parent.length())) {
                parent = other;
            }
        }
        return parent;
    }
}
