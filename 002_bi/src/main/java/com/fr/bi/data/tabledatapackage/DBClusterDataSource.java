/*
 * Database source read through the cluster master. Table metadata and the JDBC connection come
 * from the cluster utilities. isCluster returns true, so the inherited relation getters also ask
 * the master. The inherited writeSimpleIndex therefore queries over the master connection.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.data.db.BITable;
import com.fr.bi.util.BIDataUtils;
import com.fr.data.impl.Connection;

public class DBClusterDataSource extends DBDataSource {
    protected DBClusterDataSource(String dbName, String schema, String tableName, String dbLink) {
        super(dbName, schema, tableName, dbLink);
    }

    @Override
    public BITable getBaseBITable() {
        return BIDataUtils.getClusterDBTable(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
    }

    @Override
    public Connection getConnection() {
        return BIClusterUtils.getMasterConnection(table.getDbName());
    }

    @Override
    protected boolean isCluster() {
        return true;
    }
}
