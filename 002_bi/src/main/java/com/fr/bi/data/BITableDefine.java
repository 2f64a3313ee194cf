/*
 * Identifies a table by connection name, schema, table name and dbLink, and can build its cube
 * key.
 */
package com.fr.bi.data;

import com.fr.bi.cube.engine.store.BITableKey;

/**
 * 表的定义：连接名、模式、表名、dbLink确定一张表
 */
public interface BITableDefine {

    String getDbName();

    String getSchema();

    String getTableName();

    String getDBLink();

    /**
     * @return 所在表的key
     */
    BITableKey createKey();

    /**
     * @return 是同一张表时返回true
     */
    boolean tableEquals(BITableDefine table);
}
