/*
 * Stores table data by name in an insertion-ordered map; putTableData ignores null names or data,
 * renameTableData rebuilds the map to keep positions, and clone copies each table data.
 */
package com.fr.data;

import com.fr.base.TableData;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按放入的顺序保存数据集的TableDataSource.
 */
public abstract class AbstractTableDataSource implements TableDataSource, Cloneable {
    private LinkedHashMap tableDataMap = new LinkedHashMap();

    public TableData getTableData(String name) {
        return (TableData) tableDataMap.get(name);
    }

    public Iterator getTableDataNameIterator() {
        // Iterates over a snapshot of the names, so changing the map while iterating neither
        // throws nor alters the iteration.
        return new java.util.ArrayList(tableDataMap.keySet()).iterator();
    }

    public void putTableData(String name, TableData tableData) {
        if (name != null && tableData != null) {
            // Putting an existing name again replaces the data but keeps the name's original
            // position.
            tableDataMap.put(name, tableData);
        }
    }

    public void removeTableData(String name) {
        tableDataMap.remove(name);
    }

    /**
     * 改名后数据集仍在原来的位置.
     */
    public boolean renameTableData(String oldName, String newName) {
        if (oldName == null || newName == null || !tableDataMap.containsKey(oldName) || tableDataMap.containsKey(newName)) {
            return false;
        }
        LinkedHashMap renamed = new LinkedHashMap();
        Iterator it = tableDataMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Example: names [a, b, c] with b renamed to x become [a, x, c].
            renamed.put(oldName.equals(entry.getKey()) ? newName : entry.getKey(), entry.getValue());
        }
        tableDataMap = renamed;
        return true;
    }

    public void clearAllTableData() {
        tableDataMap.clear();
    }

    /**
     * 复制时各数据集也复制一份.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractTableDataSource cloned = (AbstractTableDataSource) super.clone();
        cloned.tableDataMap = new LinkedHashMap();
        Iterator it = tableDataMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Values are never null because putTableData rejects null, so each can be cloned
            // directly.
            cloned.tableDataMap.put(entry.getKey(), ((TableData) entry.getValue()).clone());
        }
        return cloned;
    }
}
