/*
 * Server table data source variant whose isCluster check always returns true, marking the source
 * as clustered.
 */
package com.fr.bi.data.tabledatapackage;

/**
 * 集群中的服务器数据集
 */
public class ServerClusterTableDataSource extends ServerTableDataSource {

    protected ServerClusterTableDataSource(String tableName) {
        super(tableName);
    }

    @Override
    protected boolean isCluster() {
        return true;
    }
}
