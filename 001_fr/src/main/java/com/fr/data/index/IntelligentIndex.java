/*
 * Indexes one column of a data model. On the first lookup it scans the column and maps each
 * normalized value to the rows that hold it, and later lookups reuse that map. A lookup key is
 * normalized the same way before it is used.
 */
package com.fr.data.index;

import com.fr.cache.list.IntList;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.Index;
import com.fr.general.data.index.IndexException;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据模型一列的索引: 第一次查找时读一遍这一列, 记下每个值所在的行. 数字按数值比较, 1和1.0是同一个键.
 */
public class IntelligentIndex implements Index {
    private DataModel dataModel;
    private int column;
    private Map rowsByKey;

    public IntelligentIndex(DataModel dataModel, int column) {
        this.dataModel = dataModel;
        this.column = column;
    }

    private synchronized Map build() throws IndexException {
        if (rowsByKey == null) {
            Map map = new HashMap();
            try {
                // The scan stops when hasRow is false, so rows are counted through hasRow, not
                // getRowCount.
                for (int r = 0; dataModel.hasRow(r); r++) {
                    Object key = normalize(dataModel.getValueAt(r, column));
                    IntList rows = (IntList) map.get(key);
                    if (rows == null) {
                        rows = new IntList(1);
                        map.put(key, rows);
                    }
                    rows.add(r);
                }
            } catch (TableDataException e) {
                throw new IndexException(e.getMessage(), e);
            }
            // The map is kept only after a full scan. A failed scan leaves rowsByKey null, so the
            // next lookup scans again.
            rowsByKey = map;
        }
        return rowsByKey;
    }

    private static Object normalize(Object key) {
        // Integer 1 becomes BigDecimal "1" and Double 1.0 becomes 1.0 stripped to 1, so both have
        // scale 0 and match as the same HashMap key. Non-numbers, including null, are used as they
        // are.
        if (key instanceof Number && !(key instanceof java.math.BigDecimal)) {
            return new java.math.BigDecimal(key.toString()).stripTrailingZeros();
        }
        if (key instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) key).stripTrailingZeros();
        }
        return key;
    }

    /**
     * 第一个值等于key的行, 没有时为-1.
     */
    public int getRow(Object key) throws IndexException {
        IntList rows = (IntList) build().get(normalize(key));
        // The rows were added in scan order, so index 0 of the list is the lowest matching row.
        return rows == null ? -1 : rows.get(0);
    }

    /**
     * 所有值等于key的行, 没有时为空数组.
     */
    public int[] getAllRow(Object key) throws IndexException {
        IntList rows = (IntList) build().get(normalize(key));
        return rows == null ? new int[0] : rows.toArray();
    }
}
