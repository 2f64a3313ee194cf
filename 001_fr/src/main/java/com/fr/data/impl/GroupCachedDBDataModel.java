/*
 * Reads a whole query result into memory and, on the first lookup, indexes its rows by the value
 * of one key column, so all rows that share a key come back in one call. The index is built under
 * the object's lock and dropped on release, so it is rebuilt from the reloaded data.
 */
package com.fr.data.impl;

import com.fr.general.data.TableDataException;

import java.util.HashMap;
import java.util.Map;

/**
 * 分层计算中需要按关键列分组时用的数据模型: 整个结果读入内存, 并按关键列的值记下每组的行.
 */
public class GroupCachedDBDataModel extends MemCachedDBDataModel {
    private String keyColumnName;
    /**
     * Maps each key value to the row numbers that hold it, in ascending row order. It is null
     * until the first getRowsByKey call and again after release.
     */
    private transient Map keyRows;

    public GroupCachedDBDataModel(Connection database, String sql, String keyColumnName) {
        // A limit of -1 keeps every row in memory, because the parent only spills rows to disk
        // when its limit is above zero.
        super(database, sql, -1);
        this.keyColumnName = keyColumnName;
    }

    public String getKeyColumnName() {
        return keyColumnName;
    }

    /**
     * 关键列等于key的各行的行号, 没有时为空数组.
     */
    public synchronized int[] getRowsByKey(Object key) throws TableDataException {
        if (keyRows == null) {
            keyRows = new HashMap();
            // If the column index is negative, the loop is skipped and the map stays empty. Every
            // key then yields an empty array, and later calls do not rescan.
            int column = getColumnIndex(keyColumnName);
            // getRowCount reads the full result first, so every row number is known before
            // indexing.
            for (int r = 0, n = getRowCount(); column >= 0 && r < n; r++) {
                Object value = getValueAt(r, column);
                com.fr.cache.list.IntList list = (com.fr.cache.list.IntList) keyRows.get(value);
                if (list == null) {
                    list = new com.fr.cache.list.IntList();
                    keyRows.put(value, list);
                }
                list.add(r);
            }
        }
        com.fr.cache.list.IntList list = (com.fr.cache.list.IntList) keyRows.get(key);
        return list == null ? new int[0] : list.toArray();
    }

    public void release() throws java.sql.SQLException {
        synchronized (this) {
            super.release();
            // Cleared together with the rows, so the next lookup rebuilds the index instead of
            // returning row numbers of released data.
            keyRows = null;
        }
    }
}
