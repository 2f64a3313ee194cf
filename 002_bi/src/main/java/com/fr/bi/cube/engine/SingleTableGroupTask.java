/*
 * SINGLE_TABLE task that gathers the keys of several tables into a set, so a table added twice is
 * kept once. It inherits equality by class and type.
 */
package com.fr.bi.cube.engine;

import com.fr.bi.cube.engine.store.BITableKey;

import java.util.HashSet;
import java.util.Set;

/**
 * 一起执行的多个单表任务，记下生成了的表
 */
public class SingleTableGroupTask extends CubeTask {

    private Set<BITableKey> tables = new HashSet<BITableKey>();

    public void addAllTable(Set<BITableKey> tableKeys) {
        tables.addAll(tableKeys);
    }

    public Set<BITableKey> getTables() {
        return tables;
    }

    @Override
    public int getTaskType() {
        return SINGLE_TABLE;
    }
}
