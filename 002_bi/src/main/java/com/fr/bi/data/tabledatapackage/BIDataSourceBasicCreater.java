/*
 * Singleton factory that picks a data source class from the db name of a table define and the
 * cluster flag.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.general.ComparatorUtils;

/**
 * 简单工厂，根据数据库名产生不同的数据源
 */
public class BIDataSourceBasicCreater implements BIDataSourceCreater {
    private static BIDataSourceBasicCreater creater;

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls share it.
     */
    public static synchronized BIDataSourceBasicCreater getInstance() {
        if (creater == null) {
            creater = new BIDataSourceBasicCreater();
        }
        return creater;
    }

    @Override
    public BIDataSource createDataSource(BIAbstractTableDefine table, boolean isCluster) {
        return createBIDataSource(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink(), isCluster);
    }

    /**
     * Reserved names are checked first. In cluster mode the ETL and mining names throw
     * UnsupportedOperationException and the server-dataset name gives
     * ServerClusterTableDataSource. Otherwise the ETL, server-dataset and mining names give
     * ETLDataSource, ServerTableDataSource and MiningDataSource. Any other name yields a plain
     * database source.
     */
    public BIDataSource createBIDataSource(String dbName, String schema, String tableName, String dbLink, boolean isClustar) {
        if (isClustar) {
            if (ComparatorUtils.equals(dbName, "__FR_BI_ETL__")) {
                throw new UnsupportedOperationException();
            } else if (ComparatorUtils.equals(dbName, "服务器数据集")) {
                return new ServerClusterTableDataSource(tableName);
            } else if (ComparatorUtils.equals(dbName, "__FR_BI_MINING__")) {
                throw new UnsupportedOperationException();
            }
            return new DBClusterDataSource(dbName, schema, tableName, dbLink);
        }
        if (ComparatorUtils.equals(dbName, "__FR_BI_ETL__")) {
            return new ETLDataSource(tableName);
        } else if (ComparatorUtils.equals(dbName, "服务器数据集")) {
            return new ServerTableDataSource(tableName);
        } else if (ComparatorUtils.equals(dbName, "__FR_BI_MINING__")) {
            return new MiningDataSource(tableName);
        }
        return new DBDataSource(dbName, schema, tableName, dbLink);

    }
}
