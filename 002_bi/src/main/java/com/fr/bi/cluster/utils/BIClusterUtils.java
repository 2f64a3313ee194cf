/*
 * Static helpers that fetch a data connection and the three kinds of added-field relations (group,
 * formula and union) from the configuration held by the local node. Each relation lookup goes
 * through the connection manager's analysis field-relation object. It identifies the table by the
 * database name, schema, table name and database link taken from the table key, in that order.
 */
package com.fr.bi.cluster.utils;

import com.fr.bi.aconfig.BIConnectionManager;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;

/**
 * 集群中取主节点的数据连接和附加字段.
 * <p>
 * 集群中各节点共用同一份配置(数据连接、BI的配置)，所以由本节点的配置读取.
 */
public class BIClusterUtils {

    /**
     * Private constructor; only the static methods are meant to be used.
     */
    private BIClusterUtils() {
    }

    public static Connection getMasterConnection(String dbName) {
        return DatasourceManager.getInstance().getConnection(dbName);
    }

    public static BIFieldGroupRelation[] getMasterGroupRelation(BITableKey table) {
        return BIConnectionManager.getInstance().analysisUseGetFieldRelation()
                .getFieldGroupRelation(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
    }

    public static BIFieldFormulaRelation[] getMasterFormulaRelation(BITableKey table) {
        return BIConnectionManager.getInstance().analysisUseGetFieldRelation()
                .getFieldFormulaRelation(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
    }

    public static BIFieldUnionRelation getMasterUnionRelation(BITableKey table) {
        return BIConnectionManager.getInstance().analysisUseGetFieldRelation()
                .getFieldUnionRelation(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
    }
}
