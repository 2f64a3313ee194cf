/*
 * Contract for a named, ordered collection of table data, with lookup, insertion, removal,
 * renaming and clearing.
 */
package com.fr.data;

import com.fr.base.TableData;

import java.util.Iterator;

/**
 * 按名字存放数据集的地方, 如模板.
 */
public interface TableDataSource {

    /**
     * 名字对应的数据集, 没有时为null.
     */
    public TableData getTableData(String name);

    /**
     * 所有数据集的名字, 按放入的顺序.
     */
    public Iterator getTableDataNameIterator();

    public void putTableData(String name, TableData tableData);

    public void removeTableData(String name);

    /**
     * 改名, 新名字已被用或旧名字不存在时返回false.
     */
    public boolean renameTableData(String oldName, String newName);

    public void clearAllTableData();
}
