/*
 * SINGLE_TABLE task for one table, whose identity also includes that table's key.
 */
package com.fr.bi.cube.engine;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.general.ComparatorUtils;

/**
 * 更新一张表的cube
 */
public class SingleTableTask extends CubeTask {

    private BITableKey tableKey;

    public SingleTableTask(BITableKey tableKey) {
        this.tableKey = tableKey;
    }

    public BITableKey getTableKey() {
        return tableKey;
    }

    @Override
    public int getTaskType() {
        return SINGLE_TABLE;
    }

    /**
     * 同一张表的任务相同
     */
    @Override
    public boolean equals(Object obj) {
        // The base check has already required the same class, so the cast cannot fail. The tasks
        // are equal only when their table keys also match, with null matching null.
        return super.equals(obj) && ComparatorUtils.equals(tableKey, ((SingleTableTask) obj).tableKey);
    }

    @Override
    public int hashCode() {
        // Example: type 2 with a null key hashes to 62.
        return 31 * super.hashCode() + (tableKey == null ? 0 : tableKey.hashCode());
    }
}
