/*
 * Static factory whose single method wraps the given JdbcDaoProperties in a new JDBCDAOManager.
 */
package com.fr.data.dao;

/**
 * 生成持久化管理器.
 */
public class DAOManagerFactory {

    private DAOManagerFactory() {
    }

    /**
     * 按配置生成一个用JDBC读写数据库的管理器.
     */
    public static JDBCDAOManager createJDBCDAOManager(JdbcDaoProperties properties) {
        return new JDBCDAOManager(properties);
    }
}
