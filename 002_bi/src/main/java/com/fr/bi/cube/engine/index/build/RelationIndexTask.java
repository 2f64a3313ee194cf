/*
 * Builds one relation's index by handing the primary table reader the connection, output directory
 * and version, and runs as a Callable so an executor can schedule it.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;
import com.fr.bi.cube.engine.store.ColumnFieldKey;
import com.fr.bi.log.BILogManager;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * 生成一个关联的索引：主键表每行对应外键表中的哪些行
 */
public class RelationIndexTask implements Callable<Object> {

    private CubeTableReader primaryTable;

    private BITableRelation relation;

    private DirectTableConnection connection;

    private File dir;

    private int version;

    public RelationIndexTask(CubeTableReader primaryTable, BITableRelation relation, DirectTableConnection connection, File dir, int version) {
        this.primaryTable = primaryTable;
        this.relation = relation;
        this.connection = connection;
        this.dir = dir;
        this.version = version;
    }

    /**
     * Errors raised inside the try are logged and not rethrown, and null is returned, so a Future
     * of this task completes normally even when building failed.
     */
    @Override
    public Object call() throws Exception {
        ColumnFieldKey key = new ColumnFieldKey(relation.getPrimaryKey(), new BITableRelation[]{relation});
        try {
            // The mkdirs result is ignored; if the directory cannot be created, the failure
            // surfaces from buildDirectRelation.
            dir.mkdirs();
            primaryTable.buildDirectRelation(key, dir, connection, version);
        } catch (Throwable e) {
            FRContext.getLogger().error(e.getMessage(), e);
            BILogManager.getInstance().error_relation(key, e.getClass().getName() + ":" + e.getMessage());
        }
        return null;
    }
}
