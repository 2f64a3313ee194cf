/*
 * Identifies a table by database name, schema, table name and link so it can key hash maps.
 * Equality and hash come from the inherited table comparison, and equals also requires the other
 * object to be a BITableKey; createKey returns this same instance.
 */
package com.fr.bi.cube.engine.store;

import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.BITableDefine;

/**
 * 一张表的key，可用作Map的键
 */
public class BITableKey extends BIAbstractTableDefine {
    private static final long serialVersionUID = -5513632417393359180L;

    public BITableKey(String dbName, String schema, String tableName, String dbLink) {
        super(dbName, schema, tableName, dbLink);
    }

    public BITableKey(BITableDefine table) {
        this(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
    }

    @Override
    public BITableKey createKey() {
        return this;
    }

    @Override
    public int hashCode() {
        return tableHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BITableKey && tableEquals((BITableDefine) obj);
    }
}
