/*
 * Serves table indexes during cube generation through a single shared instance; both operations
 * pass straight to CubeTableIndexCache's shared instance.
 */
package com.fr.bi.cube.engine.index.build;

import com.fr.bi.data.BITableDefine;

/**
 * 生成cube时读取表的索引：先读临时目录中已生成的，没有时读正式的cube
 */
public class GeneratingIndexManager implements TableIndexProvider {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static GeneratingIndexManager manager = new GeneratingIndexManager();

    public static GeneratingIndexManager getInstance() {
        return manager;
    }

    private GeneratingIndexManager() {
    }

    @Override
    public TableIndex getTableIndex(BITableDefine table) {
        return CubeTableIndexCache.getInstance().getTableIndex(table);
    }

    @Override
    public void releaseAll() {
        CubeTableIndexCache.getInstance().releaseAll();
    }
}
