/*
 * Singleton table index provider for cluster nodes that keeps no state of its own. Both lookups
 * and releases go straight to the default table index cache, so a cluster node reads cubes the way
 * a single server does.
 */
package com.fr.bi.cluster.engine.index.loader;

import com.fr.bi.cube.engine.index.build.DefaultTableIndexCache;
import com.fr.bi.cube.engine.index.build.TableIndex;
import com.fr.bi.cube.engine.index.build.TableIndexProvider;
import com.fr.bi.data.BITableDefine;

/**
 * 集群中读取cube：各节点共用同一个cube目录，按单机的方式读取
 */
public class ClusterCubeReadingTableIndexLoader implements TableIndexProvider {

    private static ClusterCubeReadingTableIndexLoader loader = new ClusterCubeReadingTableIndexLoader();

    public static ClusterCubeReadingTableIndexLoader getInstance() {
        return loader;
    }

    private ClusterCubeReadingTableIndexLoader() {
    }

    @Override
    public TableIndex getTableIndex(BITableDefine table) {
        return DefaultTableIndexCache.getInstance().getTableIndex(table);
    }

    @Override
    public void releaseAll() {
        DefaultTableIndexCache.getInstance().releaseAll();
    }
}
