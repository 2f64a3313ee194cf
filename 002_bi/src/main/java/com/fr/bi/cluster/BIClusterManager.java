/*
 * Eagerly created singleton that reports whether the server runs as a cluster by reading the flag
 * from the cluster configuration.
 */
package com.fr.bi.cluster;

import com.fr.file.ClusterConfigManager;

/**
 * BI在集群中的设置
 */
public class BIClusterManager {

    private static BIClusterManager manager = new BIClusterManager();

    public static BIClusterManager getInstance() {
        return manager;
    }

    private BIClusterManager() {
    }

    /**
     * @return 服务器配置为集群时返回true
     */
    public boolean useCluster() {
        return ClusterConfigManager.getInstance().isUseCluster();
    }
}
