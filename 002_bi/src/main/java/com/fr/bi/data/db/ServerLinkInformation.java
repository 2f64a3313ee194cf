/*
 * Pairs a connection name with a query, and builds a table data set that runs the query on that
 * connection.
 */
package com.fr.bi.data.db;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;

/**
 * 新建服务器数据集的信息：数据连接名和查询语句
 */
public class ServerLinkInformation {

    private String connectionName;

    private String query;

    public ServerLinkInformation(String connectionName, String query) {
        this.connectionName = connectionName;
        this.query = query;
    }

    /**
     * @return 用这个数据连接执行查询的数据集
     */
    public DBTableData createDBTableData() {
        // Builds a new data set on every call; the connection is referred to by name, not by a
        // live object.
        return new DBTableData(new NameDatabaseConnection(connectionName), query);
    }
}
