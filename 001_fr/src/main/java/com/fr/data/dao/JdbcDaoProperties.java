/*
 * Supplies the JDBC connection and the object-table mappers, both of which JDBCDAOManager reads on
 * each call.
 */
package com.fr.data.dao;

import com.fr.data.impl.JDBCDatabaseConnection;

/**
 * 一个JDBC持久化管理器的配置: 数据库连接和要管理的表.
 */
public interface JdbcDaoProperties {

    public JDBCDatabaseConnection createDataBaseConnection();

    public ObjectTableMapper[] getAllObjTableMappers();
}
