/*
 * Decides whether a relation needs its index built and, if so, returns a RelationIndexTask for it.
 * Both tables are resolved through GeneratingIndexManager. The existing index is looked for under
 * the cube path, but the task writes under the temp path.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.bi.aconfig.BITableRelation;
import com.fr.bi.cube.engine.build.IndexUtils;
import com.fr.bi.cube.engine.index.base.DirectTableConnection;

import java.io.File;
import java.util.Collections;

/**
 * 为一个关联准备生成索引的任务
 */
public class RelationIndexBuilder {

    private BITableRelation relation;

    /**
     * When true, the task is created even if an index directory already exists.
     */
    private boolean isAuto;

    /**
     * @param relation 关联
     * @param isAuto   为false时已有索引的关联不再生成
     */
    public RelationIndexBuilder(BITableRelation relation, boolean isAuto) {
        this.relation = relation;
        this.isAuto = isAuto;
    }

    /**
     * @return 不需要或不能生成时为null
     */
    public RelationIndexTask createTask() {
        TableIndexProvider loader = GeneratingIndexManager.getInstance();
        TableIndex primary = loader.getTableIndex(relation.getPrimaryKey());
        // The primary index must be a CubeTableReader because the task calls buildDirectRelation
        // on it; a missing foreign table also yields no task.
        if (!(primary instanceof CubeTableReader) || loader.getTableIndex(relation.getForeignKey()) == null) {
            return null;
        }
        BITableRelation.BITableField field = relation.getPrimaryKey();
        String name = LinkedIndexBuilder.createLinkIndexName(relation);
        File cubeDir = new File(IndexUtils.getCubeTablePath(field.getDbName(), field.getSchema(), field.getTableName(), field.getDBLink())
                + File.separator + "linkedindex", name);
        // With isAuto false, an existing directory in the cube skips the relation.
        if (!isAuto && cubeDir.exists()) {
            return null;
        }
        // A chain of one link from the single relation; null means the connection could not be
        // built.
        DirectTableConnection connection = IndexUtils.buildConnectionChain(loader, Collections.singletonList(relation));
        if (connection == null) {
            return null;
        }
        // Output goes to the temp tree, not to the cubeDir checked above.
        File dir = new File(IndexUtils.getTempTablePath(field.getDbName(), field.getSchema(), field.getTableName(), field.getDBLink())
                + File.separator + "linkedindex", name);
        // The version is computed from the same loader and the single relation.
        return new RelationIndexTask((CubeTableReader) primary, relation, connection, dir,
                IndexUtils.getRelationsVersion(loader, new BITableRelation[]{relation}));
    }
}
