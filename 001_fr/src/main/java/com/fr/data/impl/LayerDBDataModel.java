/*
 * Reads rows one at a time, keeping only the current row in memory.
 */
package com.fr.data.impl;

/**
 * 分层计算用的数据模型: 按顺序逐行取数, 内存中只保留当前行. 行数用count查询得出.
 */
public class LayerDBDataModel extends MemCachedDBDataModel {

    public LayerDBDataModel(Connection database, String sql) {
        super(database, sql, -1);
        this.keepLastRowOnly = true;
    }
}
